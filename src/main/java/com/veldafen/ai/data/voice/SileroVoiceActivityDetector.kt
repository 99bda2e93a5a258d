/*
 * Detects speech in 16 kHz float samples with the Silero model through the sherpa-onnx Vad.
 * process collects input of any length into fixed 512-sample windows, feeds each full window to
 * the model and keeps any partial remainder for the next call. After each call it compares the
 * model's flag with the previous result to report when speech starts and ends. create returns null
 * when the detector cannot be built.
 */
package com.veldafen.ai.data.voice

import com.k2fsa.sherpa.onnx.SileroVadModelConfig
import com.k2fsa.sherpa.onnx.Vad
import com.k2fsa.sherpa.onnx.VadModelConfig
import java.io.File

internal class SileroVoiceActivityDetector private constructor(private val vad: Vad) {
    private val window = FloatArray(WINDOW_SAMPLES)
    private var windowFill = 0
    private var wasSpeechDetected = false

    fun process(samples: FloatArray, count: Int): VoiceActivityDetector.Result {
        var offset = 0
        while (offset < count) {
            // With 400 samples buffered and count 300, it copies 112, sends the window, then
            // buffers the remaining 188.
            val copied = minOf(window.size - windowFill, count - offset)
            System.arraycopy(samples, offset, window, windowFill, copied)
            windowFill += copied
            offset += copied
            if (windowFill == window.size) {
                vad.acceptWaveform(window)
                windowFill = 0
            }
        }
        // If no window completed in this call, the flag equals the previous one and both edges are
        // false.
        val speechDetected = vad.isSpeechDetected()
        val speechStarted = speechDetected && !wasSpeechDetected
        val speechEnded = wasSpeechDetected && !speechDetected
        wasSpeechDetected = speechDetected
        return VoiceActivityDetector.Result(
            isSpeech = speechDetected,
            speechStarted = speechStarted,
            isSpeechCandidate = speechDetected,
            threshold = 0f,
            speechEnded = speechEnded
        )
    }

    fun release() = vad.release()

    companion object {
        private const val WINDOW_SAMPLES = 512
        // At 16 kHz, 0.55 s is 8800 samples, about 17 windows of 512.
        private const val MIN_SILENCE_SECONDS = 0.55f

        // Any exception thrown while building the Vad becomes null.
        fun create(model: File): SileroVoiceActivityDetector? =
            runCatching {
                // 512 samples at 16000 Hz make each window 32 ms.
                SileroVoiceActivityDetector(
                    Vad(
                        config = VadModelConfig(
                            sileroVadModelConfig = SileroVadModelConfig(
                                model = model.absolutePath,
                                threshold = 0.42f,
                                minSilenceDuration = MIN_SILENCE_SECONDS,
                                minSpeechDuration = 0.15f,
                                windowSize = WINDOW_SAMPLES,
                                maxSpeechDuration = 20f
                            ),
                            sampleRate = 16000,
                            numThreads = 1,
                            provider = "cpu"
                        )
                    )
                )
            }.getOrNull()
    }
}
