package app.ui.models

import com.veldafen.ai.domain.model.DownloadState

/** The quantisation in a GGUF file name ("Model-Q4_K_M.gguf" gives group 1 "Q4_K_M"). */
val ggufQuantizationRegex = Regex("""(?:^|[-_.])((?:IQ|Q)\d+(?:_[A-Z0-9]+)*|BF16|F16|F32)(?=[-_.]|$)""", RegexOption.IGNORE_CASE)

/** Characters that may not stand in a folder name under the models directory. */
val unsafePathCharsRegex = Regex("""[^A-Za-z0-9._-]+""")

/** One local model card's slice of [state]. */
fun buildModelCardState(state: ModelManagerUiState, modelId: String): ModelCardUiState = ModelCardUiState(
    downloadState = state.downloadStates[modelId],
    isSettingsExpanded = state.editingModelId == modelId,
    editingSettings = state.editingSettings?.takeIf { state.editingModelId == modelId },
    isDetailsExpanded = modelId in state.expandedModelIds,
    metadata = state.modelMetadata[modelId],
    isMetadataLoading = modelId in state.metadataLoadingIds
)

/** One Hugging Face repo card's slice of [state]; download states keyed "hf:<repo>:<variant>". */
fun buildHuggingFaceModelCardState(state: ModelManagerUiState, repoId: String): HuggingFaceModelCardUiState {
    val variants = state.huggingFaceVariants[repoId].orEmpty()
    val downloadStates = LinkedHashMap<String, DownloadState>()
    variants.forEach { variant ->
        val key = "hf:$repoId:${variant.id}"
        state.downloadStates[key]?.let { downloadStates[key] = it }
    }
    return HuggingFaceModelCardUiState(
        repoId in state.expandedHuggingFaceRepoIds,
        repoId in state.loadingHuggingFaceRepoIds,
        variants,
        downloadStates
    )
}
