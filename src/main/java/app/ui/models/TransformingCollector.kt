/*
 * Maps each emitted ModelManagerUiState to a card state with tag, using the Hugging Face builder
 * when mode is 0 and the other builder otherwise; any other value fails the cast.
 */
package app.ui.models

import kotlinx.coroutines.flow.FlowCollector

internal class TransformingCollector(
    private val downstream: FlowCollector<Any?>,
    private val tag: String,
    private val mode: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> downstream.emit(buildHuggingFaceModelCardState(value as ModelManagerUiState, tag))
            else -> downstream.emit(
                buildModelCardState(value as ModelManagerUiState, tag),
            )
        }
    }

}
