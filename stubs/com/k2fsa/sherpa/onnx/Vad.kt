// Stand-in for sherpa-onnx's Silero voice activity detector (com.k2fsa.sherpa.onnx, a native library not served for
// the JVM): only the members the app calls. It needs the model file to exist and finds speech by energy.
package com.k2fsa.sherpa.onnx

import android.content.res.AssetManager
import kotlin.math.sqrt

data class SileroVadModelConfig(
    var model: String = "",
    var threshold: Float = 0.5f,
    var minSilenceDuration: Float = 0.25f,
    var minSpeechDuration: Float = 0.25f,
    var windowSize: Int = 512,
    var maxSpeechDuration: Float = 5f,
)

data class VadModelConfig(
    var sileroVadModelConfig: SileroVadModelConfig = SileroVadModelConfig(),
    var sampleRate: Int = 16000,
    var numThreads: Int = 1,
    var provider: String = "cpu",
)

class Vad(assetManager: AssetManager? = null, var config: VadModelConfig) {
    private var speech = false
    private var speechSeconds = 0f
    private var silenceSeconds = 0f

    init {
        ToneCode.requireFile(config.sileroVadModelConfig.model)
    }

    /** Scores a window by its RMS (0.05 and above counts as certain speech) against the configured threshold. */
    fun acceptWaveform(samples: FloatArray) {
        val silero = config.sileroVadModelConfig
        val rms = sqrt(samples.fold(0.0) { sum, s -> sum + s * s } / samples.size.coerceAtLeast(1)).toFloat()
        val seconds = samples.size.toFloat() / config.sampleRate
        if ((rms / 0.05f).coerceAtMost(1f) >= silero.threshold) {
            speechSeconds += seconds
            silenceSeconds = 0f
            if (speechSeconds >= silero.minSpeechDuration) speech = true
        } else {
            silenceSeconds += seconds
            if (silenceSeconds >= silero.minSilenceDuration) {
                speech = false
                speechSeconds = 0f
            }
        }
    }

    fun isSpeechDetected(): Boolean = speech

    fun release() = Unit
}
