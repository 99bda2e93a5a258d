package com.veldafen.ai.presentation.image

import java.util.regex.Pattern

private suspend fun ImageGeneratorViewModel.handleGenerationFailure(e: Throwable) {
        var message: String? = e.localizedMessage
        // localizedMessage can be null, so this fallback keeps the error state and toast text
        // non-null.
        if (message == null) {
            message = "Generation failed"
        }

        // Strip symbol and unassigned characters (such as emoji) before showing the message
        message = Pattern.compile("[\\p{So}\\p{Cn}]").matcher(message).replaceAll("")!!.trim()
        val finalMessage = message

        val uiState = _uiState
        // Retry until the state update is applied atomically
        while (true) {
            val current = uiState.value
            val success = uiState.compareAndSet(current, current.copy(genState = ImageGenState.Error(finalMessage)))
            if (success) {
                break
            }
        }
        // The toast goes out only after the Error state is set.
        _events.emit(ImageGeneratorEvent.Toast(finalMessage))
    }
