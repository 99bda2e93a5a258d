// Stand-in for sherpa-onnx's offline speech recognizer (com.k2fsa.sherpa.onnx, a native library not served for the
// JVM): only the members the app calls. It needs the model files to exist and reads text from the samples fed to it
// (see ToneCode).
package com.k2fsa.sherpa.onnx

import android.content.res.AssetManager

data class FeatureConfig(var sampleRate: Int = 16000, var featureDim: Int = 80, var dither: Float = 0f)

data class OfflineWhisperModelConfig(
    var encoder: String = "",
    var decoder: String = "",
    var language: String = "en",
    var task: String = "transcribe",
    var tailPaddings: Int = 1000,
    var enableTokenTimestamps: Boolean = false,
    var enableSegmentTimestamps: Boolean = false,
)

data class OfflineSenseVoiceModelConfig(
    var model: String = "",
    var language: String = "",
    var useInverseTextNormalization: Boolean = true,
)

data class OfflineModelConfig(
    var whisper: OfflineWhisperModelConfig = OfflineWhisperModelConfig(),
    var senseVoice: OfflineSenseVoiceModelConfig = OfflineSenseVoiceModelConfig(),
    var tokens: String = "",
    var numThreads: Int = 1,
    var provider: String = "cpu",
)

data class OfflineRecognizerConfig(
    var featConfig: FeatureConfig = FeatureConfig(),
    var modelConfig: OfflineModelConfig = OfflineModelConfig(),
)

data class OfflineRecognizerResult(val text: String)

class OfflineStream {
    internal val samples = ArrayList<Float>()
    internal var sampleRate = 16000

    fun acceptWaveform(samples: FloatArray, sampleRate: Int) {
        this.sampleRate = sampleRate
        this.samples.addAll(samples.asList())
    }

    fun release() = samples.clear()
}

/**
 * The assetManager argument is ignored, and model paths are always checked as plain files, whereas
 * sherpa-onnx reads the models from the APK assets when an AssetManager is given.
 */
class OfflineRecognizer(assetManager: AssetManager? = null, val config: OfflineRecognizerConfig) {
    private val results = HashMap<OfflineStream, String>()

    init {
        val model = config.modelConfig
        ToneCode.requireFile(model.senseVoice.model.ifEmpty { model.whisper.encoder })
        ToneCode.requireFile(model.tokens)
    }

    fun createStream(): OfflineStream = OfflineStream()

    fun decode(stream: OfflineStream) {
        results[stream] = ToneCode.decode(stream.samples.toFloatArray(), stream.sampleRate)
    }

    /**
     * Reading a result also removes it, so a second call for the same stream gives empty text;
     * sherpa-onnx keeps the result with the stream.
     */
    fun getResult(stream: OfflineStream): OfflineRecognizerResult = OfflineRecognizerResult(results.remove(stream).orEmpty())

    fun release() = results.clear()
}
