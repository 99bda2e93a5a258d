/*
 * Loads or deletes one model's stored settings, then writes the editor's model id and settings
 * into the view model's state.
 */
package app.ui.models

import com.veldafen.ai.data.local.ModelSettingsEntity
import com.veldafen.ai.presentation.model.ModelManagerViewModel
import kotlinx.coroutines.flow.update

suspend fun updateEditingSettings(
    viewModel: ModelManagerViewModel,
    modelId: String
) {
    // With nothing stored, a fresh entity holding only the id is used, so editingSettings is never
    // null here.
    val settings = viewModel.modelSettings.get(modelId) ?: ModelSettingsEntity(modelId = modelId)
    viewModel._uiState.update { it.copy(editingModelId = modelId, editingSettings = settings) }
}

/** Delete settings for a model, reverting to defaults. */
suspend fun deleteModelSettings(
    viewModel: ModelManagerViewModel,
    modelId: String
) {
    viewModel.modelSettings.delete(modelId)
    // editingModelId is left unchanged, so the editor stays on this model.
    viewModel._uiState.update { it.copy(editingSettings = ModelSettingsEntity(modelId = modelId)) }
}
