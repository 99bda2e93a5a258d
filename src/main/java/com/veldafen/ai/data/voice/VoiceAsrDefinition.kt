package com.veldafen.ai.data.voice

data class VoiceAsrDefinition(
    val type: VoiceAsrType,
    val directory: String,
    val encoderFile: String,
    val decoderFile: String,
    val tokensFile: String,
    val archiveBytes: Long,
    val archiveSha256: String,
    val retainedFiles: Set<String>? = null,
) {
    /**
     * The download link is the release asset named after directory, as .tar.bz2.
     */
    val url: String
        get() = "https://github.com/k2-fsa/sherpa-onnx/releases/download/asr-models/" + directory + ".tar.bz2"

    /** The name of the downloaded archive, the last part of [url]. */
    val archiveFile: String
        get() = "$directory.tar.bz2"
}
