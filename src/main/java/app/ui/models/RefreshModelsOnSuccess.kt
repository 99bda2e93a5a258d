/*
 * Takes a snapshot of download states keyed by string. When any entry is Success it first
 * refreshes the diffusion repository, then always passes the states and that flag to
 * updateImageModelsList.
 */
package app.ui.models

import com.veldafen.ai.data.diffusion.service.ModelDownloadService
import com.veldafen.ai.presentation.model.ModelManagerViewModel

class RefreshModelsOnSuccess(
    private val viewModel: ModelManagerViewModel,
) {
    suspend operator fun invoke(states: Map<String, ModelDownloadService.DownloadState>) {
        val success = states.any { it.value is ModelDownloadService.DownloadState.Success }
        if (success) {
            viewModel.diffusionModelRepo.refreshAllModels()
        }
        viewModel.updateImageModelsList(states, success)
    }
}
