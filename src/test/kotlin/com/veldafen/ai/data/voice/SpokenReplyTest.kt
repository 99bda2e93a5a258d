/*
 * Checks the spoken-reply path. SpeechChunker splits a streamed reply into sentence chunks,
 * OfflineVoiceController speaks the chunks queued for one turn, and LoudspeakerAudioTrack keeps
 * every float sample played so ToneCode can decode what was heard at 22,050 Hz. A turn from
 * beginSpeechTurn is passed to queueSpeech and finishSpeechTurn, whose deferred result tells
 * whether the turn was spoken. stopSpeaking makes a turn begun before it stale.
 */
package com.veldafen.ai.data.voice

import android.app.Application
import android.media.AudioTrack
import androidx.test.core.app.ApplicationProvider
import app.text.SpeechChunker
import com.k2fsa.sherpa.onnx.ToneCode
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioTrack

/** An AudioTrack that keeps the float samples written to it, as a loudspeaker heard by the test. */
@Implements(AudioTrack::class)
class LoudspeakerAudioTrack : ShadowAudioTrack() {
    /**
     * Replaces the native float write: copies data from offset up to offset + size into played and
     * reports all size samples as written.
     */
    @Implementation
    protected fun native_write_float(data: FloatArray, offset: Int, size: Int, format: Int, blocking: Boolean): Int {
        // The lock is needed because the audio thread appends while the test thread copies the
        // list.
        synchronized(played) { for (i in offset until offset + size) played.add(data[i]) }
        return size
    }

    companion object {
        /**
         * Lives in the companion, so it is shared by every test in the process and each test
         * clears it before speaking.
         */
        val played = ArrayList<Float>()
    }
}

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class, shadows = [LoudspeakerAudioTrack::class])
class SpokenReplyTest {
    private val context: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun aStreamedReplyIsChunkedCleanedAndSpokenInOrder() = runBlocking {
        // Clears samples that an earlier test may have left in the shared list.
        synchronized(LoudspeakerAudioTrack.played) { LoudspeakerAudioTrack.played.clear() }
        VoiceTestFiles.installAll(context, defaultVoicePack)
        val controller = OfflineVoiceController(context, OfflineVoicePackManager(context, OkHttpClient()))
        val chunker = SpeechChunker()
        val turn = controller.beginSpeechTurn()
        val spoken = mutableListOf<String>()
        // The pieces break sentences in the middle and carry Markdown, so both buffering across
        // pieces and cleanup are exercised.
        for (piece in listOf("**Sure**, here ", "it is. See [the docs](https://x.io) ", "and `run` it!")) {
            chunker.buffer.append(piece)
            // Not final: only complete sentences leave the buffer, and the remainder waits for
            // more text.
            chunker.drainSentences(false).forEach { spoken += it; controller.queueSpeech(turn, it) }
        }
        // The final drain flushes whatever is still buffered as the last chunk.
        chunker.drainSentences(true).forEach { spoken += it; controller.queueSpeech(turn, it) }

        assertTrue(withTimeout(30_000) { controller.finishSpeechTurn(turn).await() })
        // Bold markers, the link target and backticks are removed while punctuation stays in the
        // chunk text.
        assertEquals(listOf("Sure,", "here it is.", "See the docs and run it!"), spoken)
        val heard = synchronized(LoudspeakerAudioTrack.played) { LoudspeakerAudioTrack.played.toFloatArray() }
        // The decoded sound is lowercase without punctuation and keeps the order in which the
        // chunks were queued.
        assertEquals("sure here it is see the docs and run it", ToneCode.decode(heard, 22_050))
    }

    @Test
    fun aDecimalSplitAcrossPiecesStaysInOneChunk() {
        val chunker = SpeechChunker()
        chunker.buffer.append("It is 3.")
        // "3." could still continue as a number, so this non-final drain must return nothing, or
        // the assertion below would see two chunks.
        val early = chunker.drainSentences(false)
        chunker.buffer.append("5.")
        assertEquals(listOf("It is 3.5."), early + chunker.drainSentences(true))
    }

    @Test
    fun speechOfAStaleTurnIsDroppedAndItsFinishFails() = runBlocking {
        VoiceTestFiles.installAll(context, defaultVoicePack)
        val controller = OfflineVoiceController(context, OfflineVoicePackManager(context, OkHttpClient()))
        val stale = controller.beginSpeechTurn()
        // Stopping invalidates the turn begun just before.
        controller.stopSpeaking()

        controller.queueSpeech(stale, "never")

        // The stale turn's deferred completes with false instead of never finishing.
        assertEquals(false, controller.finishSpeechTurn(stale).await())
    }
}
