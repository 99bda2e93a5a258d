package com.veldafen.ai.presentation.image

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collecteur des événements de l'écran de génération : affiche les toasts et ouvre la feuille Pro.
 */
internal class ImageGeneratorEventCollector(
    private val savedToGalleryMsg: String,
    private val scope: CoroutineScope,
    private val toastMessage: MutableState<String?>,
    private val showProSheet: MutableState<Boolean>,
) : FlowCollector<ImageGeneratorEvent> {
    override suspend fun emit(value: ImageGeneratorEvent) {
        // Export success shows the fixed saved message given at construction, not text from the
        // event.
        when (value) {
            is ImageGeneratorEvent.Toast -> showToast(scope, toastMessage, value.message)
            is ImageGeneratorEvent.ImageExported ->
                showToast(scope, toastMessage, savedToGalleryMsg)
            is ImageGeneratorEvent.ProRequired -> showProSheet.value = true
        }
    }
}

/** Shows [message] in [toastMessage], then clears it after two seconds unless another message replaced it. */
internal fun showToast(scope: CoroutineScope, toastMessage: MutableState<String?>, message: String) {
    toastMessage.value = message
    scope.launch {
        delay(2_000)
        if (toastMessage.value == message) toastMessage.value = null
    }
}
