/*
 * Holds the model manager screen's state as one immutable value: downloadable, local and image
 * models, per-model download states and metadata, Hugging Face search results and GGUF variants,
 * import and delete progress, dialog flags, and the model whose settings are being edited.
 */
package app.ui.models

import com.veldafen.ai.data.local.ModelSettingsEntity
import com.veldafen.ai.domain.model.DownloadState
import com.veldafen.ai.domain.model.HuggingFaceGgufVariant
import com.veldafen.ai.domain.model.HuggingFaceModelSummary
import com.veldafen.ai.domain.model.ModelInfo
import com.veldafen.ai.domain.model.ModelMetadata

/**
 * Per-model data is keyed by string ids in maps and sets. Changes are made by copying, as the
 * settings helpers do with editingModelId and editingSettings inside a state flow update.
 */
data class ModelManagerUiState(
    val isLoadingModels: Boolean,
    val downloadableModels: List<ModelInfo>,
    val localModels: List<ModelInfo>,
    val imageModels: List<ImageModelItemState>,
    val downloadStates: Map<String, DownloadState>,
    val selectedModelPath: String?,
    val expandedModelIds: Set<String>,
    val modelMetadata: Map<String, ModelMetadata>,
    val metadataLoadingIds: Set<String>,
    val metadataResolvedIds: Set<String>,
    val huggingFaceQuery: String,
    val huggingFaceModels: List<HuggingFaceModelSummary>,
    val huggingFaceNextPageUrl: String?,
    val huggingFaceVariants: Map<String, List<HuggingFaceGgufVariant>>,
    val expandedHuggingFaceRepoIds: Set<String>,
    val loadingHuggingFaceRepoIds: Set<String>,
    val isHuggingFaceLoading: Boolean,
    val isHuggingFaceLoadingMore: Boolean,
    val huggingFaceError: String?,
    val isImportingLocalModel: Boolean,
    val operationMessage: String?,
    val showDownloadLimitDialog: Boolean,
    val showTrimExcessModelsSheet: Boolean,
    val deletingModelIds: Set<String>,
    val advancedSettingsExpanded: Boolean,
    val editingModelId: String?,
    val editingSettings: ModelSettingsEntity?,
)
