/*
 * Deletes one diffusion preset's folder under the models directory, refreshes the repository, then
 * has the view model fetch models again on the main dispatcher.
 */
package app.ui.models

import com.veldafen.ai.data.diffusion.model.DiffusionModel
import com.veldafen.ai.domain.model.DiffusionModelPreset
import com.veldafen.ai.presentation.model.ModelManagerViewModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteDiffusionModel(viewModel: ModelManagerViewModel, preset: DiffusionModelPreset) {
    val modelDir = File(DiffusionModel.getModelsDir(viewModel.context), preset.id)
    // A missing folder is skipped, but the refresh and fetch below still run.
    if (modelDir.exists()) modelDir.deleteRecursively()
    viewModel.diffusionModelRepo.refreshAllModels() // refresh so UI updates
    // Only fetchModels is moved to Main; the deletion and refresh run on the caller's dispatcher.
    withContext(Dispatchers.Main) {
        viewModel.fetchModels()
    }
}
