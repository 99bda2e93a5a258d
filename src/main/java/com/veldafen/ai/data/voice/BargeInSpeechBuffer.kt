/*
 * Holds speech audio in three stages: a bounded pre-roll of the most recent frames, candidate
 * frames still awaiting confirmation, and a growing stream of confirmed bytes. confirmSpeech
 * writes the pre-roll and then the candidates into the confirmed stream, in arrival order.
 * discardCandidates drops the candidates without writing them. Either way the copied arrays return
 * to the pool for later frames.
 */
package com.veldafen.ai.data.voice

import java.io.ByteArrayOutputStream
import java.util.ArrayDeque
import java.util.ArrayList

class BargeInSpeechBuffer(
    private val maxPreRollFrames: Int = 5,
) {
    // Frames are copied into buffers recycled through [pool] rather than retained.
    private val preRollBuffer = ArrayDeque<ByteArray>()
    private val candidateFrames = ArrayList<ByteArray>(5)
    private val pool = ArrayDeque<ByteArray>()
    private val confirmedSpeech = ByteArrayOutputStream()

    fun addCandidate(frame: ByteArray) {
        val buffer = if (pool.isNotEmpty()) pool.removeFirst() else ByteArray(frame.size)
        // A pooled array keeps the size it was first allocated with, so only min(frame, buffer)
        // bytes are copied.
        System.arraycopy(frame, 0, buffer, 0, minOf(frame.size, buffer.size))
        candidateFrames.add(buffer)
    }

    fun addConfirmedFrame(frame: ByteArray) {
        confirmedSpeech.write(frame)
    }

    fun addPreRoll(frame: ByteArray) {
        // Once the ring holds maxPreRollFrames entries, the oldest array is taken back and
        // overwritten. With the default of 5, the sixth frame reuses the first frame's array, and
        // the ring stays at five.
        val buffered = if (preRollBuffer.size >= maxPreRollFrames) {
            preRollBuffer.removeFirst()
        } else if (pool.isNotEmpty()) {
            pool.removeFirst()
        } else {
            ByteArray(frame.size)
        }
        System.arraycopy(frame, 0, buffered, 0, minOf(frame.size, buffered.size))
        preRollBuffer.addLast(buffered)
    }

    /**
     * Pre-roll goes first so the confirmed audio keeps its time order. Frames added later through
     * addConfirmedFrame follow after these.
     */
    fun confirmSpeech() {
        preRollBuffer.forEach {
            confirmedSpeech.write(it)
            pool.addLast(it)
        }
        candidateFrames.forEach {
            confirmedSpeech.write(it)
            pool.addLast(it)
        }
        preRollBuffer.clear()
        candidateFrames.clear()
    }

    fun discardCandidates() {
        candidateFrames.forEach { pool.addLast(it) }
        candidateFrames.clear()
    }

    /**
     * Returns everything confirmed so far. Nothing in this class ever resets the confirmed stream.
     */
    fun toByteArray(): ByteArray = confirmedSpeech.toByteArray()
}
