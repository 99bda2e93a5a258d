package app.ui.models

import com.veldafen.ai.domain.model.DownloadState
import com.veldafen.ai.domain.model.ModelInfo

/**
 * Data class, so equality compares every field, and a copy that changes any field is a different
 * state.
 */
internal data class ModelManagerScreenState(
    val isLoadingModels: Boolean,
    val downloadableModels: List<ModelInfo>,
    val localModels: List<ModelInfo>,
    val imageModels: List<ModelInfo>,
    val downloadStates: Map<String, DownloadState>,
    val selectedModelPath: String?,
    val isImportingLocalModel: Boolean,
    val operationMessage: String?,
    val showDownloadLimitDialog: Boolean,
    val showTrimExcessModelsSheet: Boolean,
    val deletingModelIds: Set<String>,
    val isFreeTier: Boolean,
)
