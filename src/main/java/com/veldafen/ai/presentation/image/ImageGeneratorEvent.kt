/*
 * Closed set of image generator event types, so a when over them can cover every case.
 */
package com.veldafen.ai.presentation.image

import android.net.Uri

sealed interface ImageGeneratorEvent {
    data class ImageExported(val uri: Uri) : ImageGeneratorEvent

    data class Toast(val message: String) : ImageGeneratorEvent

    data object ProRequired : ImageGeneratorEvent
}
