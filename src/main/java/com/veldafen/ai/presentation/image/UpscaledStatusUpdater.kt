/*
 * Callback that writes each status string it receives into the view model's upscaleStatus. It uses
 * a compare-and-set retry so that concurrent changes to other UI state fields survive.
 */
package com.veldafen.ai.presentation.image

import kotlinx.coroutines.flow.MutableStateFlow

private class UpscaledStatusUpdater(val viewModel: ImageGeneratorViewModel) : (String) -> Unit {

    override fun invoke(status: String) {
        val uiStateFlow: MutableStateFlow<ImageGeneratorUiState> = viewModel._uiState
        // Retry until the state update is applied atomically
        while (true) {
            val current = uiStateFlow.value
            if (uiStateFlow.compareAndSet(current, current.copy(upscaleStatus = status))) break
        }
    }
}
