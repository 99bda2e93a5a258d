package com.veldafen.ai.domain.model

/**
 * Supported image aspect ratios for Stable Diffusion generation.
 * Each defines its output dimensions; width and height are multiples of 64.
 *
 * The calculation functions adapt to the generation resolution:
 * - At a base size of 256px or less: smaller output (192-384px)
 * - Above 256px: full resolution (384-768px)
 */
enum class ImageAspectRatio(
    val label: String,
    val width: Int,
    val height: Int,
    val ratioDescription: String
) {
    SQUARE("1:1", 512, 512, "Square (512x512)"),
    PORTRAIT_PHOTO("3:4", 448, 576, "Portrait (448x576)"),
    PORTRAIT_STORY("9:16", 384, 640, "Story (384x640)"),
    LANDSCAPE_PHOTO("4:3", 576, 448, "Classic (576x448)"),
    LANDSCAPE("16:9", 640, 384, "Landscape (640x384)"),
    SQUARE_HD("1:1 HD", 768, 768, "Square HD (768x768)");

    /**
     * SQUARE follows baseSize exactly, while the other ratios pick one of two fixed sizes. A
     * baseSize of exactly 256 takes the smaller tier, so PORTRAIT_PHOTO gives 224, half of 448.
     */
    fun widthFor(baseSize: Int): Int = when (this) {
        SQUARE -> baseSize
        PORTRAIT_PHOTO -> if (baseSize <= 256) 224 else 448
        PORTRAIT_STORY -> if (baseSize <= 256) 192 else 384
        LANDSCAPE_PHOTO -> if (baseSize <= 256) 288 else 576
        LANDSCAPE -> if (baseSize <= 256) 320 else 640
        SQUARE_HD -> if (baseSize <= 256) 384 else 768
    }

    /**
     * Keep in step with widthFor, because each landscape height equals its portrait counterpart's
     * width.
     */
    fun heightFor(baseSize: Int): Int = when (this) {
        SQUARE -> baseSize
        PORTRAIT_PHOTO -> if (baseSize <= 256) 288 else 576
        PORTRAIT_STORY -> if (baseSize <= 256) 320 else 640
        LANDSCAPE_PHOTO -> if (baseSize <= 256) 224 else 448
        LANDSCAPE -> if (baseSize <= 256) 192 else 384
        SQUARE_HD -> if (baseSize <= 256) 384 else 768
    }

    companion object {
        /**
         * An unknown label falls back to SQUARE instead of failing.
         */
        fun fromLabel(label: String): ImageAspectRatio =
            entries.find { it.label == label } ?: SQUARE
    }
}
