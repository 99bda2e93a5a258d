/*
 * Drives the voice settings screen through one whole pack cycle. Files are laid out in a temporary
 * folder and handed to VoicePackServer, and a real OfflineVoicePackManager with its own
 * OkHttpClient is given to the view model. The test clicks Download, waits until packState reads
 * READY, and checks both the screen and installedPacks. It then deletes the pack through two
 * clicks and waits for NOT_INSTALLED. The subscription side is a reflective proxy whose tier flow
 * stays FREE.
 */
package app.settings

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.domain.SubscriptionManager
import com.veldafen.ai.data.voice.OfflineVoiceController
import com.veldafen.ai.data.voice.OfflineVoicePackManager
import com.veldafen.ai.data.voice.VoicePackDefinition
import com.veldafen.ai.data.voice.VoicePackStatus
import com.veldafen.ai.data.voice.VoiceTestFiles
import com.veldafen.ai.data.voice.voicePacks
import com.veldafen.ai.domain.model.SubscriptionTier
import com.veldafen.ai.presentation.settings.VoiceSettingsViewModel
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.VoicePackServer

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class VoiceSettingsScreenTest {
    /**
     * An empty compose rule owns no activity, so the finders search whatever the Robolectric
     * activity built below is given through setContent.
     */
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val releases = TemporaryFolder()
    private val context: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun theShownPackDownloadsAndInstallsThenIsDeleted() {
        val amy = voicePacks.first()
        VoiceTestFiles.installAsr(context, amy)
        VoiceTestFiles.archive(
            File(releases.root, "tts-models/${amy.ttsFile}"), amy.ttsDirectory,
            mapOf(amy.ttsModelFile to "voice", "tokens.txt" to "a b", "espeak-ng-data/phontab" to "p"), amy.ttsArchiveBytes,
        )
        // Only the file's length is set and no content is written, so the file reaches that size
        // without the test building real model data.
        RandomAccessFile(File(releases.root, "asr-models/silero_vad_v5.onnx").apply { parentFile.mkdirs() }, "rw")
            .use { it.setLength(2_313_101) }
        VoicePackServer.serve(releases.root)
        val tiers = MutableStateFlow(SubscriptionTier.FREE)
        // The handler answers getCurrentTier with the tiers flow and every other method with null,
        // so this object serves the tier flow and nothing else.
        val subscriptions = java.lang.reflect.Proxy.newProxyInstance(
            javaClass.classLoader, arrayOf(SubscriptionManager::class.java),
        ) { _, method, _ -> if (method.name == "getCurrentTier") tiers else null } as SubscriptionManager
        val packs = OfflineVoicePackManager(context, OkHttpClient())
        val viewModel = VoiceSettingsViewModel(OfflineVoiceController(context, packs), packs, subscriptions)
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { VoiceSettingsScreen(onBack = {}, viewModel = viewModel) }

        compose.onNodeWithText("Download").performClick()
        // The download and install run off the test's thread, so packState is polled for up to 60
        // seconds rather than checked right after the click.
        compose.waitUntil(60_000) { viewModel.packState.value.status == VoicePackStatus.READY }

        compose.onNodeWithText("Installed").assertExists()
        assertEquals(listOf(amy), viewModel.installedPacks.value)

        // The first click hits the icon whose content description is Delete. The second hits the
        // text Delete, so removal only starts after both.
        compose.onNodeWithContentDescription("Delete").performClick()
        compose.onNodeWithText("Delete").performClick()
        compose.waitUntil(20_000) { viewModel.packState.value.status == VoicePackStatus.NOT_INSTALLED }

        compose.onNodeWithText("Download").assertExists()
        assertEquals(emptyList<VoicePackDefinition>(), viewModel.installedPacks.value)
    }
}
