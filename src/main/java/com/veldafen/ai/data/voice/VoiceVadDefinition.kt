/*
 * Describes one downloadable archive by name, size and SHA-256 digest.
 */
package com.veldafen.ai.data.voice

internal data class VoiceVadDefinition(
    val file: String,
    val archiveBytes: Long,
    val archiveSha256: String
) {
    /**
     * Rebuilt from file on each read; excluded from equals.
     */
    val url: String
        get() = "https://github.com/k2-fsa/sherpa-onnx/releases/download/asr-models/$file"
}
