package com.veldafen.ai.domain.model

/**
 * Per-chat image generation settings.
 */
data class ImageChatSettings(
    val aspectRatio: ImageAspectRatio = ImageAspectRatio.SQUARE,
    val negativePrompt: String = "",
    val steps: Int = 20,
    val cfgScale: Float = 7.0f,
    val seed: Long = -1L,
    val sampleMethod: DiffusionSampleMethod = DiffusionSampleMethod.DPM_PLUS_PLUS_2M_KARRAS,
    val karrasSchedule: Boolean = true,
    val denoiseStrength: Float = 0.75f,
    val useOpenCL: Boolean = true,
    val upscalerId: String = "upscaler_realistic",
    val cpuResolution: Int = 384,
    val autoUpscale: Boolean = true
)
