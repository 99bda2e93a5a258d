package com.veldafen.ai.presentation.image

import android.graphics.Bitmap
import com.veldafen.ai.domain.model.GeneratedImage

/**
 * Immutable state of an image generation run.
 */
sealed interface ImageGenState {

    data object Idle : ImageGenState

    /**
     * Generation is in progress.
     *
     * @param step Current step index.
     * @param totalSteps Total steps configured for the run.
     * @param elapsedMs Time the run has been going so far.
     */
    data class Generating(
        val step: Int,
        val totalSteps: Int,
        val elapsedMs: Long,
        val progressFraction: Float,
        val intermediateImage: Bitmap? = null,
        /** 1-indexed current image in the batch. */
        val currentBatchIndex: Int = 1,
        /** Total images requested for this batch. */
        val totalBatchCount: Int = 1,
    ) : ImageGenState

    /**
     * bitmap is optional and batchImages defaults to empty, so consumers must handle both being
     * absent.
     */
    data class Success(
        val image: GeneratedImage,
        /**
         * Decoded bitmap of [image], the first completed image in the batch.
         */
        val bitmap: Bitmap? = null,
        val generationTimeMs: Long,
        /**
         * Generated images of a batched run. Empty by default.
         */
        val batchImages: List<GeneratedImage> = emptyList(),
    ) : ImageGenState

    /**
     * Carries only a message string, with no exception or cause.
     */
    data class Error(val message: String) : ImageGenState
}
