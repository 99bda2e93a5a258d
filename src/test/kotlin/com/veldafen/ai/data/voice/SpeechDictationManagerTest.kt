/*
 * Feeds generated microphone audio through Robolectric's AudioRecord shadow into a
 * SpeechDictationManager built on an offline controller, and checks what reaches the composer
 * text. The words are ToneCode-encoded at 16 kHz, so recognition yields a known string. A second
 * test denies the permission and checks that the failure path never touches the composer.
 * clearMicrophone removes the shadow source after each test so it cannot feed the next one.
 */
package com.veldafen.ai.data.voice

import android.Manifest
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.k2fsa.sherpa.onnx.ToneCode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class SpeechDictationManagerTest {
    private val context: Application = ApplicationProvider.getApplicationContext()

    @After
    fun clearMicrophone() = ShadowAudioRecord.clearSource()

    /** A microphone that hears half a second of silence, then [samples], then silence for good. */
    private fun microphone(samples: FloatArray) {
        // 8,000 leading zero samples at 16 kHz make the half second of silence.
        val sound = FloatArray(8_000) + samples
        // Captured by the source object and advanced across calls, so successive reads continue
        // the stream where the last one stopped.
        var position = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                // Once the sound is used up, each read sleeps 2 ms before returning zeros, so the
                // recording loop does not spin at full speed.
                if (position >= sound.size) Thread.sleep(2)
                for (i in 0 until sizeInShorts) {
                    // Scales floats in -1..1 to 16-bit PCM, so 0.5 becomes 16383 after truncation;
                    // past the end getOrElse supplies silence.
                    audioData[offsetInShorts + i] = ((sound.getOrElse(position++) { 0f }) * 32767).toInt().toShort()
                }
                // Always reports a full read, so the recorder never sees a short or failed read.
                return sizeInShorts
            }
        })
    }

    @Test
    fun dictatedSpeechIsAppendedToTheComposerText() = runBlocking {
        VoiceTestFiles.installAll(context, defaultVoicePack)
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO)
        microphone(ToneCode.encode("hi there", 16_000))
        val controller = OfflineVoiceController(context, OfflineVoicePackManager(context, OkHttpClient()))
        val dictation = SpeechDictationManager(context, controller)
        val composer = MutableStateFlow("Note:")

        // The current text is the base; the first callback receives the whole new text and the
        // second an error, which is also written into the composer so a failure ends the wait too.
        dictation.startDictation(composer.value, { composer.value = it }, { composer.value = "error: $it" })
        withTimeout(30_000) { composer.first { it != "Note:" } }

        // The recognised words are joined to the base with one space.
        assertEquals("Note: hi there", composer.value)
        // stopDictation returns the final composed text and ends dictation.
        assertEquals("Note: hi there", dictation.stopDictation())
        assertFalse(dictation.isDictating.value)
    }

    @Test
    fun dictationWithoutPermissionReportsAnErrorAndLeavesTheComposer() {
        VoiceTestFiles.installAll(context, defaultVoicePack)
        shadowOf(context).denyPermissions(Manifest.permission.RECORD_AUDIO)
        val dictation = SpeechDictationManager(context, OfflineVoiceController(context, OfflineVoicePackManager(context, OkHttpClient())))
        var error: String? = null
        var text: String? = null

        // With RECORD_AUDIO denied the error callback has already fired when this call returns.
        dictation.startDictation("draft", { text = it }, { error = it })

        assertEquals("Microphone permission is required", error)
        assertEquals(null, text)
        assertFalse(dictation.isDictating.value)
    }
}
