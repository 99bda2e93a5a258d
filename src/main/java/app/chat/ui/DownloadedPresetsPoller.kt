/*
 * Checks the preset catalog every 3 seconds and emits the presets whose model files are
 * downloaded. Each pass emits a new list even when nothing has changed.
 */
package app.chat.ui

import com.veldafen.ai.data.diffusion.model.DiffusionModel
import com.veldafen.ai.domain.model.DiffusionModelCatalog
import com.veldafen.ai.domain.model.DiffusionModelPreset
import com.veldafen.ai.presentation.chat.ChatViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Emits the image presets whose models are downloaded, checking again every 3 seconds.
 */
fun poll(viewModel: ChatViewModel): Flow<List<DiffusionModelPreset>> = flow {
    // This loop has no exit of its own and ends only when the collector is cancelled.
    while (true) {
        val downloaded = DiffusionModelCatalog.PRESETS.filter { preset ->
            DiffusionModel.isModelDownloaded(viewModel.context, preset.id)
        }
        emit(downloaded)
        delay(3000)
    }
}
