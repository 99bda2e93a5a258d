/*
 * Synthesizes speech offline with a sherpa-onnx VITS model and streams the float PCM into a mono,
 * low-latency AudioTrack. speak holds the mutex for a whole utterance, clears the shared stopped
 * flag, starts the track and writes each generated chunk in slices, handing a copy of each slice
 * to onSamples. requestStop sets stopped and pauses and flushes the track, which ends pending
 * blocking writes and makes the generation callback return 0. release stops first, then frees the
 * track and the synthesizer under the same lock, and awaitPlaybackDrain waits about one buffer's
 * duration.
 */
package com.veldafen.ai.data.voice

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import com.k2fsa.sherpa.onnx.GenerationConfig
import com.k2fsa.sherpa.onnx.OfflineTts
import com.k2fsa.sherpa.onnx.OfflineTtsConfig
import com.k2fsa.sherpa.onnx.OfflineTtsModelConfig
import com.k2fsa.sherpa.onnx.OfflineTtsVitsModelConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean

internal class SherpaTextToSpeechEngine(paths: OfflineVoicePaths) {
    private val stopped = AtomicBoolean(false)
    private val useLock = Mutex()
    /**
     * Nullable so release can drop it; after that speak fails and warmUp returns early. Threads
     * are capped at 4, so 8 cores give 4 and 2 cores give 2.
     */
    private var tts: OfflineTts? = OfflineTts(
        null,
        OfflineTtsConfig(
            model = OfflineTtsModelConfig(
                vits = OfflineTtsVitsModelConfig(
                    model = paths.ttsModel.absolutePath,
                    tokens = paths.ttsTokens.absolutePath,
                    dataDir = paths.ttsDataDir.absolutePath
                ),
                numThreads = Runtime.getRuntime().availableProcessors().coerceAtMost(4),
                provider = "cpu"
            )
        )
    )

    /**
     * Volatile because requestStop reads it without the lock. It is built eagerly from the model's
     * sample rate, so construction throws if audio output is unavailable.
     */
    @Volatile
    private var audioTrack: AudioTrack? = createAudioTrack(tts!!.sampleRate())

    private fun createAudioTrack(sampleRate: Int): AudioTrack {
        val minimumBytes = AudioTrack.getMinBufferSize(
            sampleRate,
            AudioFormat.CHANNEL_OUT_MONO,
            AudioFormat.ENCODING_PCM_FLOAT
        )
        // getMinBufferSize reports an unsupported configuration with a negative error code.
        if (minimumBytes <= 0) error("Audio output is unavailable")
        // 4 bytes per float sample, sized for the target buffer duration
        val targetBytes = sampleRate * 4 * TARGET_BUFFER_MS / 1_000

        return AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            )
            .setAudioFormat(
                AudioFormat.Builder()
                    .setEncoding(AudioFormat.ENCODING_PCM_FLOAT)
                    .setSampleRate(sampleRate)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .build()
            )
            .setBufferSizeInBytes(maxOf(minimumBytes * 2, targetBytes))
            .setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY)
            .setTransferMode(AudioTrack.MODE_STREAM)
            .build()
    }

    private fun startAudioTrack(activeTts: OfflineTts): AudioTrack {
        // Reuses the stored track or builds one and keeps it. play() runs only when the track is
        // not playing, so a track paused by requestStop resumes.
        val track = audioTrack ?: createAudioTrack(activeTts.sampleRate()).also { audioTrack = it }
        if (track.playState != AudioTrack.PLAYSTATE_PLAYING) track.play()
        return track
    }

    suspend fun awaitPlaybackDrain(): Unit = withContext(Dispatchers.Default) {
        val track = audioTrack ?: return@withContext
        if (track.playState != AudioTrack.PLAYSTATE_PLAYING || stopped.get()) return@withContext
        // Frames equal samples for mono output, so 5292 frames at 22050 Hz give 240 + 20 = 260 ms,
        // never below 240 ms; it is based on buffer capacity, not on the current fill.
        val bufferedMs = track.bufferSizeInFrames * 1_000L / track.sampleRate + 20L
        kotlinx.coroutines.delay(bufferedMs.coerceAtLeast(TARGET_BUFFER_MS.toLong()))
    }

    /**
     * Pausing and flushing first ends a running speak call, and the lock waits for it to return
     * before the track is released; the synthesizer goes last.
     */
    suspend fun release(): Unit = withContext(Dispatchers.Default) {
        // The pause and flush end the blocking write and the callback sees stopped, so speak
        // returns and frees the lock this block waits for.
        stop()
        useLock.withLock {
            audioTrack?.release()
            audioTrack = null
            tts?.release()
            tts = null
        }
    }

    fun requestStop() {
        stopped.set(true)
        // Each call is wrapped separately, so a failed pause does not skip the flush.
        runCatching { audioTrack?.pause() }
        runCatching { audioTrack?.flush() }
    }

    suspend fun speak(
        text: String,
        onFirstAudioFrame: () -> Unit = {},
        onSamples: ((FloatArray) -> Unit)? = null
    ): Unit = withContext(Dispatchers.Default) {
        // Blank text returns before the lock and leaves stopped unchanged.
        if (text.isBlank()) return@withContext
        useLock.withLock {
        // Cleared once the lock is held, so only requestStop calls made after this point end this
        // utterance.
        stopped.set(false)
        val activeTts = tts ?: error("Speech synthesizer was released")
        val track = startAudioTrack(activeTts)
        // onFirstAudioFrame fires once per speak call, after the first successful write.
        val firstAudioFrame = AtomicBoolean(true)

        activeTts.generateWithConfigAndCallback(
            text = text,
            config = GenerationConfig(speed = SPEECH_SPEED, sid = 0),
            // Returns 1 to continue generation, 0 to stop it
            callback = callback@{ samples ->
                if (stopped.get()) return@callback 0

                var offset = 0
                while (offset < samples.size && !stopped.get()) {
                    // A 2500-sample chunk is written as 1024, 1024 and 452; stopped is checked
                    // between slices.
                    val samplesToWrite = minOf(ANALYSIS_CHUNK_SIZE, samples.size - offset)
                    onSamples?.invoke(samples.copyOfRange(offset, offset + samplesToWrite))
                    val writtenSamples = track.write(
                        samples,
                        offset,
                        samplesToWrite,
                        AudioTrack.WRITE_BLOCKING
                    )
                    // A zero or negative result drops the rest of the chunk, but generation
                    // continues unless stopped is set.
                    if (writtenSamples <= 0) break
                    if (firstAudioFrame.compareAndSet(true, false)) onFirstAudioFrame()
                    // Advances by what was actually written, which can be less than requested.
                    offset += writtenSamples
                }
                if (stopped.get()) 0 else 1
            }
        )
        }
    }

    suspend fun stop() {
        requestStop()
    }

    fun warmUp() {
        // Does not take the lock. The callback returns 0, so generation halts after its first
        // chunk, and nothing is written to the started track.
        val activeTts = tts ?: return
        startAudioTrack(activeTts)
        activeTts.generateWithConfigAndCallback(
            text = "Ready.",
            config = GenerationConfig(speed = SPEECH_SPEED, sid = 0),
            callback = { 0 }
        )
    }

    suspend fun speak(text: String) {
        speak(text, onFirstAudioFrame = {})
    }

    private companion object {
        const val SPEECH_SPEED = 1.0f
        const val ANALYSIS_CHUNK_SIZE = 1_024
        const val TARGET_BUFFER_MS = 240
        const val PLAYBACK_DRAIN_GUARD_MS = 20L
    }
}
