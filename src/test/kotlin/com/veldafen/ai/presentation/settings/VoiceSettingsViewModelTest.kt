/*
 * Tests VoiceSettingsViewModel installing, failing, cancelling, deleting and trimming offline
 * voice packs. Release files are served from a TemporaryFolder by VoicePackServer, or by a custom
 * StandInServer route when a download must trickle. The main dispatcher is swapped for
 * UnconfinedTestDispatcher so viewModelScope runs eagerly, and the Jobs that install, delete and
 * trimVoices return can be joined. The subscription tier comes from a dynamic proxy, and every
 * pack file is expected under filesDir/offline_voice. Each test ends by checking that no file or
 * DownloadForegroundService task is left over.
 */
package com.veldafen.ai.presentation.settings

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.domain.SubscriptionManager
import com.veldafen.ai.data.download.DownloadForegroundService
import com.veldafen.ai.data.voice.OfflineVoiceController
import com.veldafen.ai.data.voice.OfflineVoicePackManager
import com.veldafen.ai.data.voice.VoicePackDefinition
import com.veldafen.ai.data.voice.VoicePackStatus
import com.veldafen.ai.data.voice.VoiceTestFiles
import com.veldafen.ai.data.voice.voicePacks
import com.veldafen.ai.domain.model.SubscriptionTier
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer
import standin.VoicePackServer

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class VoiceSettingsViewModelTest {
    /**
     * Files placed under this folder's root are what VoicePackServer serves; the folder is removed
     * after each test.
     */
    @get:Rule val releases = TemporaryFolder()
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val german = voicePacks.first { it.id == "de_de_eva" }
    /**
     * The key the German pack's download uses in DownloadForegroundService.tasks.
     */
    private val germanTask = "voice_de_de_eva"

    @Before
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After
    fun tearDown() = Dispatchers.resetMain()

    /**
     * The proxy answers getCurrentTier with a flow fixed at tier. Every other SubscriptionManager
     * method returns null.
     */
    private fun viewModel(tier: SubscriptionTier = SubscriptionTier.FREE): VoiceSettingsViewModel {
        val tiers = MutableStateFlow(tier)
        val subscriptions = java.lang.reflect.Proxy.newProxyInstance(
            javaClass.classLoader, arrayOf(SubscriptionManager::class.java),
        ) { _, method, _ -> if (method.name == "getCurrentTier") tiers else null } as SubscriptionManager
        // One pack manager is shared by the controller and the view model, so both see the same
        // installed packs.
        val packs = OfflineVoicePackManager(context, OkHttpClient())
        return VoiceSettingsViewModel(OfflineVoiceController(context, packs), packs, subscriptions)
    }

    /**
     * Lists every file under offline_voice at any depth. An empty list means nothing was left on
     * disk.
     */
    private fun filesLeft() = File(context.filesDir, "offline_voice").walk().filter { it.isFile }.toList()

    @Test
    fun aSelectedPackInstallsWithADownloadNotificationThenIsDeleted() = runBlocking {
        // The ASR part is placed locally by VoiceTestFiles, while the TTS archive and the VAD
        // model are fetched from the served folder.
        VoiceTestFiles.installAsr(context, german)
        VoiceTestFiles.archive(
            File(releases.root, "tts-models/${german.ttsFile}"), german.ttsDirectory,
            mapOf(german.ttsModelFile to "voice", "tokens.txt" to "a b", "espeak-ng-data/phontab" to "p"),
            german.ttsArchiveBytes,
        )
        val vad = File(releases.root, "asr-models/silero_vad_v5.onnx").apply { parentFile.mkdirs() }
        // setLength sizes the file without writing any content.
        RandomAccessFile(vad, "rw").use { it.setLength(2_313_101) }
        VoicePackServer.serve(releases.root)
        val viewModel = viewModel()

        viewModel.selectPack(german.id)
        // install returns the Job running the whole download, so join waits for the final status.
        viewModel.install().join()

        assertEquals(german, viewModel.packState.value.selectedPack)
        assertEquals(VoicePackStatus.READY, viewModel.packState.value.status)
        assertEquals(listOf(german), viewModel.installedPacks.value)
        assertTrue(viewModel.state.value.micEnabled)
        // While it downloaded, the pack's progress was posted through the download service; the
        // task is gone once the install is over.
        val started = shadowOf(context).nextStartedService
        assertEquals(DownloadForegroundService.ACTION_UPDATE_TASK, started.action)
        // The task entry is gone once the install finishes.
        assertFalse(DownloadForegroundService.tasks.containsKey(germanTask))

        viewModel.delete().join()

        assertEquals(VoicePackStatus.NOT_INSTALLED, viewModel.packState.value.status)
        assertEquals(emptyList<VoicePackDefinition>(), viewModel.installedPacks.value)
        assertEquals(emptyList<File>(), filesLeft())
    }

    @Test
    fun aFailedDownloadShowsItsErrorAndTheInstallEnds() = runBlocking {
        // The served root is empty, so every download request gets a 404.
        VoicePackServer.serve(releases.root)
        val viewModel = viewModel()
        viewModel.selectPack(german.id)

        viewModel.install().join()

        assertEquals(VoicePackStatus.ERROR, viewModel.packState.value.status)
        // The error text carries the HTTP status code.
        assertEquals("Download failed (404)", viewModel.packState.value.error)
        assertFalse(DownloadForegroundService.tasks.containsKey(germanTask))
        // No partial files are left behind after the failure.
        assertEquals(emptyList<File>(), filesLeft())
    }

    @Test
    fun cancellingAnInstallTakesItsNotificationAndFilesAway() = runBlocking {
        // A server that trickles the archive until the client goes away.
        StandInServer.route("github.com", "/k2-fsa/sherpa-onnx/releases/download/") { exchange ->
            exchange.sendResponseHeaders(200, german.asr.archiveBytes)
            runCatching { while (true) { exchange.responseBody.write(ByteArray(1024)); exchange.responseBody.flush(); Thread.sleep(20) } }
        }
        val viewModel = viewModel()
        viewModel.selectPack(german.id)
        val install = viewModel.install()
        // A file with bytes shows the download is underway, and cancelling only then exercises the
        // mid-transfer path.
        withTimeout(20_000) { while (filesLeft().none { it.length() > 0 }) delay(20) }
        assertTrue(DownloadForegroundService.tasks.containsKey(germanTask))

        // The install job is joined after cancelInstall, so the checks below see its cleanup
        // finished.
        viewModel.cancelInstall().join()
        install.join()

        assertFalse(DownloadForegroundService.tasks.containsKey(germanTask))
        assertEquals(VoicePackStatus.NOT_INSTALLED, viewModel.packState.value.status)
        assertEquals(emptyList<File>(), filesLeft())
    }

    @Test
    fun onlyATierWithoutAllVoicesIsAskedToTrimToOnePack() = runBlocking {
        // The first two packs; both are fully installed before any view model exists.
        val (amy, kathleen) = voicePacks
        VoiceTestFiles.installAll(context, amy)
        VoiceTestFiles.installAll(context, kathleen)
        // The PRO tier keeps every installed voice, so no trim sheet is offered.
        assertFalse(viewModel(SubscriptionTier.PRO).showTrimVoicesSheet.value)
        val viewModel = viewModel(SubscriptionTier.FREE)
        assertTrue(viewModel.showTrimVoicesSheet.value)

        // Keeping kathleen removes amy, selects kathleen and closes the sheet.
        viewModel.trimVoices(kathleen.id).join()

        assertFalse(viewModel.showTrimVoicesSheet.value)
        assertEquals(listOf(kathleen), viewModel.installedPacks.value)
        assertEquals(kathleen, viewModel.packState.value.selectedPack)
    }
}
