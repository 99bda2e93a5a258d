/*
 * Records one generated image with its file path, the prompts and sampling settings used, the
 * generation time, and whether it is a favorite.
 */
package com.veldafen.ai.domain.model

data class GeneratedImage(
    val id: String,
    val prompt: String,
    val negativePrompt: String = "",
    val imagePath: String,
    val width: Int,
    val height: Int,
    val steps: Int,
    val cfgScale: Float,
    val seed: Long,
    val sampleMethod: String,
    val modelName: String,
    val generationTimeMs: Long,
    val createdAt: Long,
    val isFavorite: Boolean = false,
)
