/*
 * Refreshes the model list, then emits a toast naming the deleted preset.
 */
package com.veldafen.ai.presentation.image

import com.veldafen.ai.domain.model.DiffusionModelPreset

private suspend fun ImageGeneratorViewModel.deleteModelPresetConfirmed(preset: DiffusionModelPreset) {
        updateModelList()
        _events.emit(ImageGeneratorEvent.Toast("Deleted " + preset.name))
    }
