/*
 * Copies each upscaler status string into the view model's UI state as upscaleStatus, replacing
 * the previous one.
 */
package com.veldafen.ai.presentation.image

import kotlinx.coroutines.flow.update

class StartUpscaleStatusCallback(private val model: ImageGeneratorViewModel) : (String) -> Unit {

    override fun invoke(status: String) {
        with(model) {
            _uiState.update { s -> s.copy(upscaleStatus = status) }
        }
    }
}
