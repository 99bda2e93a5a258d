package com.veldafen.ai.data.update

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.test.core.app.ApplicationProvider
import com.veldafen.ai.MainActivityStartupTask
import com.veldafen.ai.domain.model.AppUpdateInfo
import com.veldafen.ai.domain.model.UpdateCheckState
import com.veldafen.ai.domain.model.UpdateDownloadState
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
import standin.ReleasesStandIn
import java.io.File

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class AppUpdateManagerImplTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val repository = "example-owner/example-releases"
    /**
     * A patterned 50 000-byte body, so the downloaded file can be compared byte for byte.
     */
    private val apk = ByteArray(50_000) { (it * 31).toByte() }

    @After
    fun clearReleases() = ReleasesStandIn.clear()

    private fun manager() = AppUpdateManagerImpl(context, OkHttpClient())

    @Test
    fun newerReleaseIsOfferedAtStartThenDownloadedVerifiedAndInstalled() = runBlocking {
        ReleasesStandIn.publish(repository, "v1.1.0", "Faster start.", "Orus-1.1.0.apk", apk)
        val manager = manager()

        // The startup task alone, run with a throwaway view model, leads to an Available state for
        // the newer release.
        MainActivityStartupTask.CheckForOptionalUpdate(this, object : ViewModel() {}, manager)
        val info = (manager.checkState.value as UpdateCheckState.Available).info
        // The leading v of the tag is dropped, and notes with no mandatory marker give an optional
        // update.
        assertEquals("1.1.0", info.versionName)
        assertFalse(info.isMandatory)

        assertTrue(manager.downloadUpdate(info).isSuccess)
        val apkFile = (manager.downloadState.value as UpdateDownloadState.ReadyToInstall).apkFile
        // The file lands under cache/updates with the asset's own name and the exact published
        // bytes.
        assertEquals(File(context.cacheDir, "updates/Orus-1.1.0.apk"), apkFile)
        assertTrue(apk.contentEquals(apkFile.readBytes()))

        // Granting install permission on the shadow package manager makes install take the
        // installer path instead of the settings path.
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        assertTrue(manager.installUpdate(context, apkFile).isSuccess)
        val intent = shadowOf(context as Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The APK is shared as a content URI of the app's FileProvider, with read permission
        // granted.
        assertEquals("content://com.veldafen.ai.fileprovider/updates/Orus-1.1.0.apk", intent.data.toString())
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun sameVersionIsNotOffered() = runBlocking {
        ReleasesStandIn.publish(repository, "v1.0", "Current build.", "Orus-1.0.apk", apk)
        val manager = manager()

        assertTrue(manager.checkForUpdates(force = true).isSuccess)
        // A tag equal to the running version gives UpToDate, not Available.
        assertEquals(UpdateCheckState.UpToDate, manager.checkState.value)
    }

    @Test
    fun checkInsideTheCooldownIsSkippedUnlessForced() = runBlocking {
        ReleasesStandIn.publish(repository, "v1.1.0", "Faster start.", "Orus-1.1.0.apk", apk)
        val manager = manager()
        // A check time of now puts the next unforced check inside the cooldown. That check
        // succeeds without moving the state from Idle.
        context.getSharedPreferences("app_update_prefs", Context.MODE_PRIVATE).edit()
            .putLong("last_update_check_ms", System.currentTimeMillis()).commit()

        assertTrue(manager.checkForUpdates(force = false).isSuccess)
        assertEquals(UpdateCheckState.Idle, manager.checkState.value)
        // A check the user asks for is not held back.
        assertTrue(manager.checkForUpdates(force = true).isSuccess)
        assertTrue(manager.checkState.value.toString(), manager.checkState.value is UpdateCheckState.Available)
    }

    @Test
    fun unchangedReleasesAnswer304AndKeepTheOfferedUpdate() = runBlocking {
        ReleasesStandIn.publish(repository, "v1.1.0", "Faster start.", "Orus-1.1.0.apk", apk)
        // This first manager stores the release and its ETag for the next manager to start from.
        assertTrue(manager().checkForUpdates(force = true).isSuccess)

        // A new process starts from the cached release and asks again with the stored ETag.
        val manager = manager()
        assertTrue(manager.checkState.value is UpdateCheckState.Available)
        assertTrue(manager.checkForUpdates(force = true).isSuccess)
        assertTrue(manager.checkState.value is UpdateCheckState.Available)
    }

    @Test
    fun mandatoryUpdateCannotBeDismissedAndStaysOfferedOnTheNextStart() = runBlocking {
        // The [mandatory] marker in the release notes makes the update mandatory.
        ReleasesStandIn.publish(repository, "v2.0.0", "Security fix [mandatory]", "Orus-2.0.0.apk", apk)
        val manager = manager()
        manager.checkForUpdates(force = true)

        // dismissUpdate leaves a mandatory offer in place, and the startup check inside the
        // cooldown does not clear it either.
        manager.dismissUpdate()
        assertTrue((manager.checkState.value as UpdateCheckState.Available).info.isMandatory)
        // The next start's check falls inside the cooldown.
        MainActivityStartupTask.CheckForOptionalUpdate(this, object : ViewModel() {}, manager)
        assertTrue((manager.checkState.value as UpdateCheckState.Available).info.isMandatory)
    }

    @Test
    fun downloadWhoseChecksumDiffersIsRefused() = runBlocking {
        ReleasesStandIn.publish(repository, "v1.1.0", "Faster start.", "Orus-1.1.0.apk", apk)
        // Hand-built info points at the real asset but carries a checksum that differs from the
        // published bytes' hash.
        val info = AppUpdateInfo(
            versionCode = 10100,
            versionName = "1.1.0",
            releaseNotes = "",
            apkUrl = ReleasesStandIn.assetUrl(repository, "v1.1.0", "Orus-1.1.0.apk"),
            sha256 = "0".repeat(64),
        )
        val manager = manager()

        assertTrue(manager.downloadUpdate(info).isFailure)
        assertTrue(manager.downloadState.value is UpdateDownloadState.Error)
        // A failed checksum leaves no file behind in cache/updates.
        assertFalse(File(context.cacheDir, "updates/Orus-1.1.0.apk").exists())
    }

    @Test
    fun withoutInstallPermissionTheUnknownSourcesSettingsOpen() {
        // Writes an APK directly, so install can be tried without a download.
        val apkFile = File(context.cacheDir, "updates/Orus-1.1.0.apk").apply { parentFile!!.mkdirs(); writeBytes(apk) }
        shadowOf(context.packageManager).setCanRequestPackageInstalls(false)

        assertTrue(manager().installUpdate(context, apkFile).isFailure)
        val intent = shadowOf(context as Application).nextStartedActivity
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, intent.action)
        // The settings screen opens for this app's own package.
        assertEquals("package:com.veldafen.ai", intent.data.toString())
    }
}
