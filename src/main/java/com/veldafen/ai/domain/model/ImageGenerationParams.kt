/*
 * Settings for one image request, with the output size derived from custom values or the aspect
 * ratio.
 */
package com.veldafen.ai.domain.model

data class ImageGenerationParams(
    val prompt: String,
    val negativePrompt: String = "",
    val aspectRatio: ImageAspectRatio = ImageAspectRatio.SQUARE,
    val customWidth: Int? = null,
    val customHeight: Int? = null,
    val steps: Int = 20,
    val cfgScale: Float = 7.0f,
    val seed: Long = -1L,
    val sampleMethod: DiffusionSampleMethod = DiffusionSampleMethod.EULER_A,
    val karrasSchedule: Boolean = true,
    val batchCount: Int = 1,
    val denoiseStrength: Float = 0.75f,
    val modelPath: String = "",
    /** Id of the image preset the request was made with, if any. */
    val enhancementPresetId: String? = null,
) {
    /**
     * A custom size wins over the aspect ratio, then integer division rounds down to a multiple of
     * 64, e.g. 1000 gives 960; values under 64 give 0.
     */
    val effectiveWidth: Int get() = (customWidth ?: aspectRatio.width) / 64 * 64
    val effectiveHeight: Int get() = (customHeight ?: aspectRatio.height) / 64 * 64
}
