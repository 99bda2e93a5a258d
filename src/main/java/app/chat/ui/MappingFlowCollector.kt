/*
 * Adapts each upstream value before handing it to a downstream collector, with mode choosing the
 * mapping: pick one field, narrow the model manager state, drop nulls, pass values through, or
 * convert image entities to domain objects. Each branch casts the value to the type that mode
 * expects, so pairing a mode with the wrong flow throws ClassCastException on the first emit.
 */
package app.chat.ui

import app.ui.models.HuggingFaceBrowserUiState
import app.ui.models.ModelManagerUiState
import com.veldafen.ai.data.local.GeneratedImageEntity
import com.veldafen.ai.data.voice.OfflineVoiceState
import kotlinx.coroutines.flow.FlowCollector

class MappingFlowCollector(
    private val downstream: FlowCollector<Any?>,
    private val mode: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (mode) {
            // Mode 0 emits one Boolean per ChatUiState, taken from isGenerating.
            0 -> downstream.emit((value as ChatUiState).isGenerating)
            1 -> downstream.emit((value as OfflineVoiceState).pack.selectedPack)
            // Copies only the Hugging Face search fields, so downstream receives a narrower state
            // than ModelManagerUiState.
            2 -> {
                val modelManagerState = value as ModelManagerUiState
                downstream.emit(
                    HuggingFaceBrowserUiState(
                        modelManagerState.huggingFaceQuery,
                        modelManagerState.huggingFaceModels,
                        modelManagerState.huggingFaceNextPageUrl,
                        modelManagerState.isHuggingFaceLoading,
                        modelManagerState.isHuggingFaceLoadingMore,
                        modelManagerState.huggingFaceError,
                    ),
                )
            }
            3 -> {
                // Mode 3 drops nulls, so downstream never sees one; every other value is forwarded
                // unchanged.
                if (value != null) {
                    downstream.emit(value)
                }
            }
            // Modes 4 and 5 forward every value as it is, including null.
            4, 5 -> downstream.emit(value)
            6 -> {
                // Every element must be a GeneratedImageEntity, and the list keeps its length and
                // order: three entities give three domain items.
                val list = (value as List<*>).map { (it as GeneratedImageEntity).toDomain() }
                downstream.emit(list)
            }
            else -> {
                // Any mode outside 0 to 6 gets the same entity-to-domain mapping as mode 6.
                val list = (value as List<*>).map { (it as GeneratedImageEntity).toDomain() }
                downstream.emit(list)
            }
        }
    }
}
