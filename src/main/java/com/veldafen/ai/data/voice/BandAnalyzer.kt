/*
 * Computes one magnitude per configured frequency for a block of audio, using a Goertzel
 * recurrence. Both analyze overloads turn their input into doubles, with shorts scaled by 1/32768,
 * and pass it to analyzeInto. Results go into a destination array that the caller may reuse. With
 * fewer than two samples, destination is returned unchanged.
 */
package com.veldafen.ai.data.voice

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sqrt

class BandAnalyzer(
    private val sampleRate: Int = 16_000,
    private val bandFrequencies: FloatArray = DEFAULT_BAND_FREQUENCIES,
) {
    val bandCount: Int get() = bandFrequencies.size

    fun analyze(
        samples: FloatArray,
        destination: FloatArray = FloatArray(bandCount),
    ): FloatArray {
        if (samples.size < 2) return destination
        analyzeInto(samples.size, destination) { samples[it].toDouble() }
        return destination
    }

    fun analyze(
        samples: ShortArray,
        length: Int,
        destination: FloatArray = FloatArray(bandCount),
    ): FloatArray {
        if (length < 2) return destination
        analyzeInto(length, destination) { samples[it] / 32768.0 }
        return destination
    }

    // Goertzel filter: one magnitude per configured band frequency.
    private inline fun analyzeInto(
        sampleCount: Int,
        destination: FloatArray,
        sample: (Int) -> Number,
    ) {
        for (bandIndex in bandFrequencies.indices) {
            // Maps the frequency to the nearest DFT bin for this block length, clamped to 1..n/2.
            // For example, 800 Hz over 320 samples at 16 kHz gives 800*320/16000 = 16. With 40
            // samples, 100 Hz gives 0.25, which rounds to 0 and is raised to bin 1.
            val frequencyIndex = (bandFrequencies[bandIndex] * sampleCount / sampleRate)
                .roundToInt()
                .coerceIn(1, sampleCount / 2)
            val coefficient = 2.0 * cos(2.0 * PI * frequencyIndex / sampleCount)
            var q1 = 0.0
            var q2 = 0.0
            for (sampleIndex in 0 until sampleCount) {
                val q0 = coefficient * q1 + sample(sampleIndex).toDouble() - q2
                q2 = q1
                q1 = q0
            }
            // This is the Goertzel power from the last two filter states. Floating-point rounding
            // can make it slightly negative, so it is clamped before sqrt.
            val power = (q1 * q1 + q2 * q2 - coefficient * q1 * q2)
                .let { if (it < 0.0) 0.0 else it }
            // Dividing by the sample count makes a sinusoid of the same amplitude give comparable
            // values across different block lengths.
            destination[bandIndex] = (sqrt(power).toFloat() / sampleCount)
        }
    }

    companion object {
        val DEFAULT_BAND_FREQUENCIES = floatArrayOf(
            100f,
            200f,
            400f,
            800f,
            1_600f,
            3_200f,
            6_400f,
        )
    }
}
