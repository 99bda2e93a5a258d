/*
 * Runs one model manager action on the view model, chosen by caseIndex, and returns Unit or the
 * repository's downloadable models.
 */
package app.ui.models

import com.veldafen.ai.presentation.model.ModelManagerViewModel

internal suspend fun ModelManagerEffect(
    viewModel: ModelManagerViewModel,
    caseIndex: Int,
): Any {
    // Because the return type is Any, callers must cast the else branch's result themselves.
    return when (caseIndex) {
        0 -> {
            viewModel.openHuggingFaceBrowser()
            Unit
        }
        1 -> {
            // The cache is cleared before the refresh starts, which is then run with
            // forceDiskCheck set to true.
            viewModel.cachedDownloadedPresetIds = null
            viewModel.updateImageModelsList(forceDiskCheck = true)
            Unit
        }
        else -> {
            viewModel.repository.getDownloadableModels()
        }
    }
}
