// Stand-in for sherpa-onnx's offline text-to-speech (com.k2fsa.sherpa.onnx, a native library not served for the JVM):
// only the members the app calls. It needs the model files to exist; the samples it makes follow the text (ToneCode).
package com.k2fsa.sherpa.onnx

import android.content.res.AssetManager

data class OfflineTtsVitsModelConfig(var model: String = "", var tokens: String = "", var dataDir: String = "")

data class OfflineTtsModelConfig(
    var vits: OfflineTtsVitsModelConfig = OfflineTtsVitsModelConfig(),
    var numThreads: Int = 1,
    var provider: String = "cpu",
)

data class OfflineTtsConfig(var model: OfflineTtsModelConfig = OfflineTtsModelConfig())

data class GenerationConfig(var speed: Float = 1f, var sid: Int = 0)

class GeneratedAudio(val samples: FloatArray, val sampleRate: Int)

class OfflineTts(assetManager: AssetManager? = null, var config: OfflineTtsConfig) {
    init {
        ToneCode.requireFile(config.model.vits.model)
        ToneCode.requireFile(config.model.vits.tokens)
    }

    fun sampleRate(): Int = SAMPLE_RATE

    /** Hands the samples to [callback] in chunks; a return of 0 stops generation. */
    fun generateWithConfigAndCallback(
        text: String,
        config: GenerationConfig,
        callback: (samples: FloatArray) -> Int,
    ): GeneratedAudio {
        val samples = ToneCode.encode(text, SAMPLE_RATE, config.speed)
        var offset = 0
        while (offset < samples.size) {
            val end = minOf(samples.size, offset + CHUNK)
            if (callback(samples.copyOfRange(offset, end)) == 0) break
            offset = end
        }
        return GeneratedAudio(samples, SAMPLE_RATE)
    }

    fun release() = Unit

    private companion object {
        const val SAMPLE_RATE = 22050
        const val CHUNK = 4096
    }
}
