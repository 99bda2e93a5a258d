/*
 * Runs offline speech recognition with sherpa-onnx, turning one whole buffer of float audio
 * samples into trimmed text. The recognizer is built once at construction from the model files in
 * the given paths, and the ASR type picks either Whisper or SenseVoice. Each transcribe call uses
 * its own short-lived stream. After release the recognizer is null, and later transcribe calls
 * throw IllegalStateException.
 */
package com.veldafen.ai.data.voice

import com.k2fsa.sherpa.onnx.FeatureConfig
import com.k2fsa.sherpa.onnx.OfflineModelConfig
import com.k2fsa.sherpa.onnx.OfflineRecognizer
import com.k2fsa.sherpa.onnx.OfflineRecognizerConfig
import com.k2fsa.sherpa.onnx.OfflineSenseVoiceModelConfig
import com.k2fsa.sherpa.onnx.OfflineWhisperModelConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SherpaSpeechToTextEngine(paths: OfflineVoicePaths) {
    /**
     * Nullable so that release can drop it.
     */
    private var recognizer: OfflineRecognizer? = OfflineRecognizer(
        assetManager = null,
        config = OfflineRecognizerConfig(
            featConfig = FeatureConfig(sampleRate = SAMPLE_RATE, featureDim = 80, dither = 0.0f),
            modelConfig = OfflineModelConfig(
                whisper = if (paths.asrType == VoiceAsrType.WHISPER) {
                    // A missing decoder path is passed as an empty string.
                    OfflineWhisperModelConfig(
                        encoder = paths.asrEncoder.absolutePath,
                        decoder = paths.asrDecoder?.absolutePath.orEmpty(),
                        language = paths.asrLanguage,
                        task = "transcribe",
                        tailPaddings = 1000,
                        false,
                        false
                    )
                } else {
                    // Only the model matching the ASR type gets real paths; the other config keeps
                    // its defaults.
                    OfflineWhisperModelConfig()
                },
                senseVoice = if (paths.asrType == VoiceAsrType.SENSE_VOICE) {
                    OfflineSenseVoiceModelConfig(
                        model = paths.asrEncoder.absolutePath,
                        language = paths.asrLanguage,
                        useInverseTextNormalization = true
                    )
                } else {
                    OfflineSenseVoiceModelConfig()
                },
                tokens = paths.asrTokens.absolutePath,
                numThreads = minOf(4, Runtime.getRuntime().availableProcessors()),
                provider = "cpu"
            )
        )
    )

    /**
     * Runs on Dispatchers.Default because decoding is blocking, CPU-heavy work.
     */
    suspend fun transcribe(samples: FloatArray, sampleRate: Int): String = withContext(Dispatchers.Default) {
        val activeRecognizer = checkNotNull(recognizer) { "Speech recognizer was released" }
        val stream = activeRecognizer.createStream()
        try {
            stream.acceptWaveform(samples, sampleRate)
            activeRecognizer.decode(stream)
            activeRecognizer.getResult(stream).text.trim()
        } finally {
            // The finally block frees the stream even if decoding throws.
            stream.release()
        }
    }

    /**
     * A second call finds null and does nothing.
     */
    suspend fun release() = withContext(Dispatchers.Default) {
        recognizer?.release()
        recognizer = null
    }
    private companion object {
        const val SAMPLE_RATE = 16000
    }
}
