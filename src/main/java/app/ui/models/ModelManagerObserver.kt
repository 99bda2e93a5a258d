/*
 * Starts one long-running watcher chosen by kind. Each flow emission goes to a ModelStateCollector
 * with the matching kind, which updates the view model's state.
 */
package app.ui.models

import com.veldafen.ai.presentation.model.ModelManagerViewModel

class ModelManagerObserver(private val viewModel: ModelManagerViewModel, private val kind: Int) {
    suspend operator fun invoke() {
        when (kind) {
            0 -> viewModel.cloudSettingsRepo.observe().collect(ModelStateCollector(viewModel, 0))
            1 -> viewModel.repository.downloadStates.collect(ModelStateCollector(viewModel, 1))
            // ensureLoaded runs before the forced disk check, so the image list is rebuilt from a
            // loaded repository. This branch returns instead of collecting.
            2 -> {
                viewModel.diffusionModelRepo.ensureLoaded()
                viewModel.updateImageModelsList(forceDiskCheck = true)
            }
            else -> viewModel.subscriptionRepository.currentTier.collect(ModelStateCollector(viewModel, 2))
        }
    }
}
