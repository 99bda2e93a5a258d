package app.ui.models

import com.veldafen.ai.domain.model.DownloadState
import com.veldafen.ai.domain.model.ModelInfo
import com.veldafen.ai.domain.model.SubscriptionTier

/**
 * Data class, so equality compares every field, and a copy that changes any field is a different
 * state.
 */
data class ModelManagerScreenState(
    val isLoadingModels: Boolean,
    val downloadableModels: List<ModelInfo>,
    val localModels: List<ModelInfo>,
    val imageModels: List<ImageModelItemState>,
    val downloadStates: Map<String, DownloadState>,
    val selectedModelPath: String?,
    val isImportingLocalModel: Boolean,
    val operationMessage: String?,
    val showDownloadLimitDialog: Boolean,
    val showTrimExcessModelsSheet: Boolean,
    val deletingModelIds: Set<String>,
    val isFreeTier: Boolean,
) {
    // The settings host's names: its toast is the operation message, it waits while a model is imported; nothing in the
    // view model asks to open a model in the chat (the models' Use calls onNavigateToChat itself).
    val toastMessage: String? get() = operationMessage
    val isBusy: Boolean get() = isImportingLocalModel
    val chatModelToOpen: String? get() = null

    companion object {
        /** The screen's slice of [state]; only the FREE tier counts as free. */
        fun from(state: ModelManagerUiState, tier: SubscriptionTier): ModelManagerScreenState = ModelManagerScreenState(
            state.isLoadingModels, state.downloadableModels, state.localModels, state.imageModels, state.downloadStates,
            state.selectedModelPath, state.isImportingLocalModel, state.operationMessage, state.showDownloadLimitDialog,
            state.showTrimExcessModelsSheet, state.deletingModelIds, tier == SubscriptionTier.FREE
        )
    }
}
