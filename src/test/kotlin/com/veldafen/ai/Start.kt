/*
 * Boots the whole app inside Robolectric as a runnable entry point rather than a check. Every
 * helper from the standin and testing packages, the native library folder and the keystore are set
 * up first. Only then is MainActivity built, so the app's startup code runs with all of them in
 * place.
 */
package com.veldafen.ai

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.core.app.ApplicationProvider
import app.settings.shown
import com.veldafen.ai.testing.StandInBilling
import com.veldafen.ai.testing.StandInSupabase
import java.io.File
import keystore.FakeAndroidKeyStore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.CloudAiChatServer
import standin.HuggingFaceStandIn
import standin.ReleasesStandIn
import standin.VoicePackServer
import standin.diffusion.DiffusionBackend
import standin.diffusion.DiffusionModelFiles

/**
 * The app's start (README: `mvn -B test -Dtest=Start`), not a test of the suite: does the host's part (the stand-ins
 * the jobs call, the keystore stand-in), starts LocalAiApplication + MainActivity on a phone-sized screen, prints the
 * first screen's texts and saves its screenshot as target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LocalAiApplication::class, qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val context: Context = ApplicationProvider.getApplicationContext()
        HuggingFaceStandIn.start()
        DiffusionModelFiles.serve()
        StandInSupabase.configure(context)
        StandInBilling.start(context)
        ReleasesStandIn.start()
        // apply hands back the same File after mkdirs, so the folder already exists when serve
        // receives it.
        VoicePackServer.serve(File("target/voice-packs").apply { mkdirs() })
        CloudAiChatServer.routeProviders()
        println("Custom cloud provider endpoint: ${CloudAiChatServer.start()}")
        val nativeLibDir = File(context.filesDir.parentFile, "native-lib")
        // The field is pointed at a folder under the app's data directory before
        // DiffusionBackend.install fills that same folder.
        context.applicationInfo.nativeLibraryDir = nativeLibDir.path
        DiffusionBackend.install(nativeLibDir)
        FakeAndroidKeyStore.install()

        // setup() takes the activity through create, start and resume and lays out the window, so
        // decorView has a real size; createBitmap throws on a zero width or height.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Each '|' in the text returned by shown becomes a line break.
        println(shown(activity).replace('|', '\n'))
        val view = activity.window.decorView
        val screenshot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // NATIVE graphics mode makes this draw real pixels; the quality 100 below has no effect on
        // PNG, which is lossless.
        view.draw(Canvas(screenshot))
        File("target/start.png").outputStream().use { screenshot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start.png")
    }
}
