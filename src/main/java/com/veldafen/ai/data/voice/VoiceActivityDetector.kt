/*
 * Classifies audio frames as speech from their RMS level, with one process call per frame in
 * arrival order. Quiet frames in a short calibration window pull a noise floor toward their level,
 * and the threshold is derived from that floor. Enough consecutive loud frames latch the detector
 * into speech; from then on each result only tells whether that frame reaches the threshold.
 */
package com.veldafen.ai.data.voice

import kotlin.math.max

/**
 * Small energy-based VAD. It tracks a conservative noise floor, requires a
 * short sequence of energetic frames, and exposes the threshold it used.
 */
class VoiceActivityDetector private constructor(
    private val calibrationFrames: Int,
    private val confirmationFrames: Int,
    private val minimumSpeechRms: Float,
    private val speechMultiplier: Float,
    private val initialNoiseFloor: Float,
    private val maximumNoiseFloor: Float,
    private val calibrationRmsCap: Float,
    private val calibrationAlpha: Float,
) {
    data class Result(
        val isSpeech: Boolean,
        val speechStarted: Boolean,
        val isSpeechCandidate: Boolean,
        val threshold: Float,
        val speechEnded: Boolean = false,
    )

    private var frames = 0
    private var noiseFloor = initialNoiseFloor
    private var consecutiveSpeechFrames = 0
    private var speechActive = false

    fun process(rms: Float): Result {
        // Only quiet frames before speech and inside the calibration window move the floor, so a
        // frame above the cap leaves the floor unchanged.
        if (!speechActive && frames < calibrationFrames && rms <= calibrationRmsCap) {
            noiseFloor = (
                calibrationAlpha * rms + (1f - calibrationAlpha) * noiseFloor
                ).coerceAtMost(maximumNoiseFloor)
        }
        // With forListening values, a first frame at 0.002 moves the floor from 0.0008 to 0.00122,
        // which lifts the threshold from 0.0012 to about 0.00165.
        val threshold = max(minimumSpeechRms, noiseFloor * speechMultiplier)
        var speechStarted = false
        if (speechActive) {
            // Once speech is active, frames are only reported as speech or not; none is a candidate.
            frames++
            return Result(
                isSpeech = rms >= threshold,
                speechStarted = speechStarted,
                isSpeechCandidate = false,
                threshold = threshold,
            )
        }

        // Inside the calibration window a frame must also be strictly above the minimum, which
        // matters only while the threshold equals that minimum.
        val candidate = rms >= threshold &&
            (frames >= calibrationFrames || rms > minimumSpeechRms)
        if (candidate) {
            consecutiveSpeechFrames++
            if (consecutiveSpeechFrames >= confirmationFrames) {
                speechActive = true
                speechStarted = true
            }
        } else {
            consecutiveSpeechFrames = 0
        }
        frames++

        return Result(
            isSpeech = speechActive,
            speechStarted = speechStarted,
            isSpeechCandidate = candidate,
            threshold = threshold,
        )
    }

    companion object {
        fun forListening() = VoiceActivityDetector(
            calibrationFrames = 3,
            confirmationFrames = 1,
            minimumSpeechRms = 0.0012f,
            speechMultiplier = 1.35f,
            initialNoiseFloor = 0.0008f,
            maximumNoiseFloor = 0.004f,
            calibrationRmsCap = 0.004f,
            calibrationAlpha = 0.35f,
        )
    }
}
