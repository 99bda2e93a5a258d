package update

import android.app.Activity
import android.app.Application
import android.content.Context
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import app.settings.click
import app.settings.showScreen
import app.settings.shown
import com.veldafen.ai.R
import com.veldafen.ai.data.update.AppUpdateManagerImpl
import com.veldafen.ai.domain.model.UpdateCheckState
import com.veldafen.ai.domain.model.UpdateDownloadState
import com.veldafen.ai.presentation.settings.awaitMain
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.ReleasesStandIn

/** J36: the offered update's dialog downloads and verifies the APK and asks the installer; a mandatory one stays. */
@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class UpdateDialogTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val repository = "example-owner/example-releases"
    private val apk = ByteArray(50_000) { (it * 31).toByte() }
    private var dismissals = 0

    @After
    fun clearReleases() = ReleasesStandIn.clear()

    /** The manager offering [tag]'s release with [body], and an activity showing its dialog. */
    private fun offer(tag: String, body: String): Pair<AppUpdateManagerImpl, Activity> {
        ReleasesStandIn.publish(repository, tag, body, "Orus-$tag.apk", apk)
        val manager = AppUpdateManagerImpl(context, OkHttpClient())
        runBlocking { manager.checkForUpdates(force = true) }
        val info = (manager.checkState.value as UpdateCheckState.Available).info
        return manager to showScreen { UpdateUi.UpdateDialog(info, manager, onDismiss = { dismissals++ }) }
    }

    @Test
    fun offeredUpdateIsDownloadedVerifiedAndHandedToTheInstaller() {
        val (manager, activity) = offer("v1.1.0", "Faster start.")
        val offer = shown(activity)
        assertTrue(offer, "v1.1.0" in offer && "Faster start." in offer && context.getString(R.string.update_btn_later) in offer)

        click(activity, context.getString(R.string.update_btn_update_now))
        awaitMain("the verified download") { context.getString(R.string.update_btn_install_now) in shown(activity) }
        val apkFile = (manager.downloadState.value as UpdateDownloadState.ReadyToInstall).apkFile
        assertTrue(apk.contentEquals(apkFile.readBytes()))

        // Without the install permission (as on a fresh device) the installer is asked for it first. (With it, the
        // installer gets a FileProvider uri; FileProvider keeps its roots in a static cache that a second test's other
        // cache directory would not match.)
        shadowOf(context.packageManager).setCanRequestPackageInstalls(false)
        click(activity, context.getString(R.string.update_btn_install_now))
        val intent = shadowOf(context as Application).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, intent.action)
    }

    @Test
    fun mandatoryUpdateCannotBeDismissed() {
        val (_, activity) = offer("v2.0.0", "Security fix [mandatory]")

        val offer = shown(activity)
        assertTrue(offer, "Security fix" in offer && context.getString(R.string.update_btn_update_now) in offer)
        assertFalse(offer, context.getString(R.string.update_btn_later) in offer)
        ShadowDialog.getLatestDialog().onBackPressed()
        assertEquals(0, dismissals)
    }
}
