package com.veldafen.ai.data.local

import com.veldafen.ai.domain.model.GeneratedImage

/**
 * Only negativePrompt and isFavorite have defaults; the other twelve values must be supplied by
 * the caller.
 */
data class GeneratedImageEntity(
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
    val isFavorite: Boolean = false
) {
    fun toDomain() = GeneratedImage(
        id = id,
        prompt = prompt,
        negativePrompt = negativePrompt,
        imagePath = imagePath,
        width = width,
        height = height,
        steps = steps,
        cfgScale = cfgScale,
        seed = seed,
        sampleMethod = sampleMethod,
        modelName = modelName,
        generationTimeMs = generationTimeMs,
        createdAt = createdAt,
        isFavorite = isFavorite
    )

    companion object {
        private fun imagePathOrDefault(path: String): String = path

        fun fromDomain(image: GeneratedImage) = GeneratedImageEntity(
            id = image.id,
            prompt = image.prompt,
            negativePrompt = image.negativePrompt,
            imagePath = imagePathOrDefault(image.imagePath),
            width = image.width,
            height = image.height,
            steps = image.steps,
            cfgScale = image.cfgScale,
            seed = image.seed,
            sampleMethod = image.sampleMethod,
            modelName = image.modelName,
            generationTimeMs = image.generationTimeMs,
            createdAt = image.createdAt,
            isFavorite = image.isFavorite
        )
    }
}
