/*
 * Drives OfflineVoicePackManager against a local HTTP server and checks what it leaves under the
 * app's offline_voice folder. The first test writes the speech-recognition files directly, serves
 * a built TTS archive and a VAD model from a temporary release tree, then installs, lists and
 * deletes the selected pack. The second serves a body that never ends and cancels the install
 * while it downloads. In both tests selectPack comes before install, and each test ends by
 * requiring that no regular file remains under the folder.
 */
package com.veldafen.ai.data.voice

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.StandInServer
import standin.VoicePackServer
import java.io.File
import java.io.RandomAccessFile

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class OfflineVoicePackManagerTest {
    /**
     * Holds the release tree that VoicePackServer serves; JUnit deletes it after each test.
     */
    @get:Rule val releases = TemporaryFolder()
    private val context: Application = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so every read builds the path afresh from filesDir.
     */
    private val voiceRoot get() = File(context.filesDir, "offline_voice")
    /**
     * first throws NoSuchElementException if the catalogue has no entry with this id, which fails
     * construction of the test.
     */
    private val german = voicePacks.first { it.id == "de_de_eva" }

    /**
     * Counts only regular files, so empty directories left behind do not fail the emptiness
     * checks.
     */
    private fun filesLeft() = voiceRoot.walk().filter { it.isFile }.toList()

    @Test
    fun aPackInstallsFromItsArchiveIsListedThenDeleted() = runBlocking {
        VoiceTestFiles.installAsr(context, german)
        VoiceTestFiles.archive(
            File(releases.root, "tts-models/${german.ttsFile}"), german.ttsDirectory,
            mapOf(german.ttsModelFile to "voice", "tokens.txt" to "a b", "espeak-ng-data/phontab" to "p"),
            german.ttsArchiveBytes,
        )
        val vad = File(releases.root, "asr-models/silero_vad_v5.onnx").apply { parentFile.mkdirs() }
        // setLength gives the file a length of exactly 2_313_101 bytes without writing any
        // content.
        RandomAccessFile(vad, "rw").use { it.setLength(2_313_101) }
        VoicePackServer.serve(releases.root)
        val manager = OfflineVoicePackManager(context, OkHttpClient())
        manager.selectPack(german.id)

        manager.install()

        assertEquals(VoicePackStatus.READY, manager.state.value.status)
        // Only the installed pack is listed.
        assertEquals(listOf(german), manager.installedPacks)
        // The text "voice" packed into the archive must survive extraction unchanged, which shows
        // paths() points at the unpacked model file.
        assertEquals("voice", manager.paths(german)!!.ttsModel.readText())
        assertTrue(File(voiceRoot, "tts/${german.id}/espeak-ng-data/phontab").isFile)

        manager.delete(german)

        assertEquals(emptyList<VoicePackDefinition>(), manager.installedPacks)
        assertEquals(VoicePackStatus.NOT_INSTALLED, manager.state.value.status)
        assertEquals(emptyList<File>(), filesLeft())
    }

    @Test
    fun aCancelledInstallLeavesNoFiles() = runBlocking {
        // A server that trickles the archive until the client goes away.
        StandInServer.route("github.com", "/k2-fsa/sherpa-onnx/releases/download/") { exchange ->
            exchange.sendResponseHeaders(200, german.asr.archiveBytes)
            // The loop ends only when a write throws after the client goes away; runCatching
            // swallows that exception so the handler returns quietly.
            runCatching { while (true) { exchange.responseBody.write(ByteArray(1024)); exchange.responseBody.flush(); Thread.sleep(20) } }
        }
        val manager = OfflineVoicePackManager(context, OkHttpClient())
        manager.selectPack(german.id)
        // Runs on the IO pool so the blocking download proceeds while this coroutine polls;
        // runCatching turns the failure into a Result instead of cancelling runBlocking.
        val install = async(Dispatchers.IO) { runCatching { manager.install() } }
        // Waits until the partial download has written bytes, so the cancel hits a half-written
        // file; gives up after 20 seconds.
        withTimeout(20_000) { while (filesLeft().none { it.length() > 0 }) delay(20) }

        manager.cancelInstall(german.id)

        // The install must end in failure rather than complete.
        assertTrue(install.await().isFailure)
        assertEquals(emptyList<File>(), filesLeft())
        assertEquals(VoicePackStatus.NOT_INSTALLED, manager.state.value.status)
    }
}
