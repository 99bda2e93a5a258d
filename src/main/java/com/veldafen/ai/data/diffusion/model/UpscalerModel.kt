package com.veldafen.ai.data.diffusion.model

/**
 * An upscaler in the repository's list: its weights are at baseUrl + downloadUrl.
 */
data class UpscalerModel(
    val id: String,
    val name: String,
    val description: String,
    val baseUrl: String,
    val downloadUrl: String,
    val isAvailable: Boolean = false,
)
