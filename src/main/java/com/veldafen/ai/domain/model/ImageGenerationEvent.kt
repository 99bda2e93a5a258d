/*
 * Closed set of events an image generation reports, so a when over it can cover every case.
 */
package com.veldafen.ai.domain.model

import android.graphics.Bitmap

sealed interface ImageGenerationEvent {
    /**
     * Per-step update; intermediateBitmap defaults to null, so a preview is optional.
     */
    data class Progress(
        val step: Int,
        val totalSteps: Int,
        val timeElapsedMs: Long,
        val intermediateBitmap: Bitmap? = null,
    ) : ImageGenerationEvent

    data class Completed(
        val bitmap: Bitmap,
        val generationTimeMs: Long,
        val seed: Long,
    ) : ImageGenerationEvent

    data class Error(val message: String, val cause: Throwable? = null) : ImageGenerationEvent
}
