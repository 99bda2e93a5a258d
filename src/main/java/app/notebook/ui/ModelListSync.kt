package app.notebook.ui

import com.veldafen.ai.presentation.notebook.NotebookDetailViewModel
import kotlinx.coroutines.flow.update

/**
 * Collects cloud settings changes for as long as the caller runs.
 */
suspend fun NotebookDetailViewModel.observeCloudSettings() {
    // collect suspends until the caller's coroutine is cancelled.
    cloudSettingsRepo.observe().collect(NotebookDetailCollector(this, 0))
}

/**
 * Loads the cloud models and keeps the selected model path pointing at one of them.
 */
suspend fun NotebookDetailViewModel.syncLocalModels() {
    // Only models flagged as cloud, or with a "cloud:" path, are kept.
    val cloudModels = modelRepo.getLocalModels()
        .filter { it.isCloudModel || (it.localPath?.startsWith("cloud:") == true) }
    // The previous selection is kept if still listed, otherwise the first model is used. An empty
    // list gives null.
    _uiState.update { ui ->
        val newSelectedPath = ui.selectedModelPath
            ?.takeIf { current -> cloudModels.any { it.localPath == current } }
            ?: cloudModels.firstOrNull()?.localPath
        ui.copy(
            availableModels = cloudModels.mapNotNull { model -> model.localPath?.let { it to model.displayName } },
            selectedModelPath = newSelectedPath,
        )
    }
}
