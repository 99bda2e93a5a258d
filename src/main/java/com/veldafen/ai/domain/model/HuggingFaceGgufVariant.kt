package com.veldafen.ai.domain.model

/**
 * One downloadable variant of a HuggingFace GGUF repo: one or more GGUF
 * [files], plus an optional [projector] file.
 */
data class HuggingFaceGgufVariant(
    val id: String,
    val displayName: String,
    /** Quantization label, if known. */
    val quantization: String?,
    val files: List<HuggingFaceGgufFile>,
    /** Projector file for this variant, if one accompanies it. */
    val projector: HuggingFaceGgufFile? = null,
) {
    /** Combined size of [files] + [projector]. */
    val totalSizeBytes: Long get() = files.sumOf { it.sizeBytes } + (projector?.sizeBytes ?: 0L)
}
