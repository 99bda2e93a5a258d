// Stand-in: not part of sherpa-onnx. The sound code shared by the OfflineTts and OfflineRecognizer stand-ins: each
// letter or digit is a short tone whose pitch names it, so speech made by the stand-in TTS reads back as its text.
package com.k2fsa.sherpa.onnx

import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

internal object ToneCode {
    private const val ALPHABET = "abcdefghijklmnopqrstuvwxyz0123456789"
    private const val BASE_HZ = 300.0
    private const val STEP_HZ = 60.0
    private const val TONE_MS = 60
    private const val LETTER_GAP_MS = 20
    private const val WORD_GAP_MS = 80

    /** Samples for [text] at [sampleRate]: a tone per letter or digit, silence between letters and words. */
    fun encode(text: String, sampleRate: Int, speed: Float = 1f): FloatArray {
        val out = ArrayList<Float>()
        fun silence(ms: Int) = repeat((sampleRate * ms / 1000 / speed).toInt()) { out.add(0f) }
        for (c in text.lowercase()) {
            val index = ALPHABET.indexOf(c)
            if (index < 0) {
                silence(WORD_GAP_MS)
                continue
            }
            val hz = BASE_HZ + STEP_HZ * index
            val count = (sampleRate * TONE_MS / 1000 / speed).toInt()
            for (i in 0 until count) out.add((0.3 * sin(2 * PI * hz * i / sampleRate)).toFloat())
            silence(LETTER_GAP_MS)
        }
        return out.toFloatArray()
    }

    /** Text read from [samples]: each voiced run is a letter found from its pitch; long pauses part words. */
    fun decode(samples: FloatArray, sampleRate: Int): String {
        val window = (sampleRate / 100).coerceAtLeast(1)
        val levels = (0 until samples.size / window).map { w ->
            var sum = 0.0
            for (i in w * window until (w + 1) * window) sum += samples[i] * samples[i]
            sqrt(sum / window)
        }
        val threshold = maxOf(0.005, (levels.maxOrNull() ?: 0.0) * 0.1)
        val text = StringBuilder()
        var runStart = -1
        var silent = 0
        for (w in 0..levels.size) {
            val voiced = w < levels.size && levels[w] >= threshold
            if (voiced) {
                if (runStart < 0) {
                    if (silent >= 6 && text.isNotEmpty()) text.append(' ')
                    runStart = w
                }
                silent = 0
            } else {
                if (runStart >= 0) {
                    letterOf(samples, runStart * window, w * window, sampleRate)?.let(text::append)
                    runStart = -1
                }
                silent++
            }
        }
        return text.toString()
    }

    private fun letterOf(samples: FloatArray, from: Int, to: Int, sampleRate: Int): Char? {
        var first = -1
        var last = -1
        var crossings = 0
        for (i in from + 1 until to) {
            if ((samples[i - 1] < 0f) != (samples[i] < 0f)) {
                if (first < 0) first = i
                last = i
                crossings++
            }
        }
        if (crossings < 3) return null
        val halfPeriod = (last - first).toDouble() / (crossings - 1)
        val hz = sampleRate / (2 * halfPeriod)
        return ALPHABET[((hz - BASE_HZ) / STEP_HZ).roundToInt().coerceIn(0, ALPHABET.lastIndex)]
    }

    fun requireFile(path: String) {
        require(java.io.File(path).isFile) { "Model file not found: $path" }
    }
}
