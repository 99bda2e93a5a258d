package com.veldafen.ai.domain.model

/**
 * One file of a GGUF repo listing: its [remotePath] and its size in bytes.
 */
data class HuggingFaceGgufFile(
    val remotePath: String,
    val sizeBytes: Long,
) {
    /** Basename of [remotePath]. */
    val fileName: String get() = remotePath.substringAfterLast('/')
}
