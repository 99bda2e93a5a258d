package app.ui.models

import com.veldafen.ai.data.local.ModelSettingsEntity
import com.veldafen.ai.presentation.model.ModelManagerViewModel

/**
 * A per-model settings field's edit ([ModelSettingsFields]): the value typed or picked goes into the
 * view model's current editing copy (not the older [entity] the field was composed with). kind 6
 * template, 7 system prompt, 8 BOS, 9 EOS, any other stop words.
 */
class ModelSettingsLambda(
    private val kind: Int,
    private val entity: ModelSettingsEntity,
    private val viewModel: ModelManagerViewModel
) : (String) -> Unit {
    override fun invoke(value: String) {
        val entity = viewModel.uiState.value.editingSettings ?: entity
        viewModel.updateEditingSettings(
            when (kind) {
                6 -> entity.copy(templateOverride = value)
                7 -> entity.copy(systemPrompt = value)
                8 -> entity.copy(customBos = value)
                9 -> entity.copy(customEos = value)
                else -> entity.copy(stopWords = value)
            }
        )
    }
}
