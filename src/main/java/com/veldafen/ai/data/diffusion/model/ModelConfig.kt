package com.veldafen.ai.data.diffusion.model

import java.io.File
import org.json.JSONObject

/**
 * A model's generation defaults; every field is optional, and an absent one is taken from the
 * fallback config, then from [GenerationDefaults].
 */
data class ModelConfig(
    val positivePrefix: String? = null,
    val negativeSuffix: String? = null,
    val steps: Int? = null,
    val cfg: Float? = null,
    val scheduler: String? = null,
) {
    /** This config's values, with [other]'s where this one has none. */
    fun withFallback(other: ModelConfig): ModelConfig = ModelConfig(
        positivePrefix = positivePrefix ?: other.positivePrefix,
        negativeSuffix = negativeSuffix ?: other.negativeSuffix,
        steps = steps ?: other.steps,
        cfg = cfg ?: other.cfg,
        scheduler = scheduler ?: other.scheduler,
    )

    fun resolve(): GenerationDefaults {
        val base = GenerationDefaults()
        return GenerationDefaults(
            steps = steps ?: base.steps,
            cfg = cfg ?: base.cfg,
            scheduler = scheduler ?: base.scheduler,
            prompt = positivePrefix ?: base.prompt,
            negativePrompt = negativeSuffix ?: base.negativePrompt,
        )
    }

    companion object {
        private const val FILE_NAME = "config.json"

        /** The config.json in [modelDir] (keys named as the fields), or null when there is none. */
        fun read(modelDir: File): ModelConfig? {
            val file = File(modelDir, FILE_NAME)
            if (!file.isFile) return null
            val json = JSONObject(file.readText())
            return ModelConfig(
                positivePrefix = json.optString("positivePrefix").ifEmpty { null },
                negativeSuffix = json.optString("negativeSuffix").ifEmpty { null },
                steps = if (json.has("steps")) json.getInt("steps") else null,
                cfg = if (json.has("cfg")) json.getDouble("cfg").toFloat() else null,
                scheduler = json.optString("scheduler").ifEmpty { null },
            )
        }
    }
}
