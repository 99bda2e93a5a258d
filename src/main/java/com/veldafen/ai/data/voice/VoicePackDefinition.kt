/*
 * Describes one installable voice pack that pairs a recognition model with a text-to-speech
 * archive, and derives the download location and combined size.
 */
package com.veldafen.ai.data.voice

data class VoicePackDefinition(
    val id: String,
    val languageLabel: String,
    val languageCode: String,
    val voiceLabel: String,
    val asr: VoiceAsrDefinition,
    val ttsDirectory: String,
    val ttsModelFile: String,
    val ttsArchiveBytes: Long,
    val ttsArchiveSha256: String,
) {
    val displayLabel: String
        get() = "$languageLabel · $voiceLabel"
    val ttsUrl: String
        get() = "https://github.com/k2-fsa/sherpa-onnx/releases/download/tts-models/" + ttsDirectory + ".tar.bz2"
    /** The name of the downloaded TTS archive, the last part of [ttsUrl]. */
    val ttsFile: String
        get() = "$ttsDirectory.tar.bz2"
    /**
     * Counts both archives the pack needs, recognition plus speech, as the download estimate.
     */
    val estimatedBytes: Long
        get() = asr.archiveBytes + ttsArchiveBytes
}
