package com.veldafen.ai.data.diffusion.upscaler

/**
 * Catalog entry describing an upscaler model.
 */
data class UpscalerDescriptor(
    val id: String,
    val name: String,
    val description: String,
    /** Relative path of the upscaler files. */
    val relativePath: String,
)
