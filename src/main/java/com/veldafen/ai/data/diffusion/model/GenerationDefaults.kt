/*
 * Generation defaults; each field has a default, so construction needs no arguments.
 */
package com.veldafen.ai.data.diffusion.model

data class GenerationDefaults(
    val steps: Int = 28,
    val cfg: Float = 7f,
    val scheduler: String = "dpm",
    val prompt: String = "",
    val negativePrompt: String = "",
)
