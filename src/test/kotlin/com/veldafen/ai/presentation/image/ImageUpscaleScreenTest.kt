/*
 * Composes ImageGeneratorScreen on Robolectric and runs a 4x upscale end to end. It switches to
 * the Upscale tab, feeds in a bitmap, runs the upscaler and saves the result to Photos. The engine
 * and upscaler are built in init with a lateinit cycle between them. The test changes
 * Build.SOC_MODEL, so the field is saved when the class is built and put back in close.
 */
package com.veldafen.ai.presentation.image

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.provider.MediaStore
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.domain.SubscriptionManager
import app.settings.click
import app.settings.showScreen
import app.settings.shown
import com.veldafen.ai.data.diffusion.repository.DiffusionModelRepository
import com.veldafen.ai.data.diffusion.upscaler.LocalUpscalerManager
import com.veldafen.ai.data.engine.LocalDiffusionEngineImpl
import com.veldafen.ai.data.local.ChatDatabase
import com.veldafen.ai.data.local.ImageStorageManager
import com.veldafen.ai.data.repository.GeneratedImageRepositoryImpl
import com.veldafen.ai.domain.model.SubscriptionTier
import com.veldafen.ai.presentation.settings.awaitMain
import java.io.File
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import standin.diffusion.DiffusionBackend
import standin.diffusion.DiffusionModelFiles

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class ImageUpscaleScreenTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Saved here so close can restore the static field that the test overwrites by reflection.
     */
    private val socModel: String = Build.SOC_MODEL
    private val engine: LocalDiffusionEngineImpl
    private val upscaler: LocalUpscalerManager

    init {
        val nativeLibDir = File(context.filesDir.parentFile, "native-lib")
        context.applicationInfo.nativeLibraryDir = nativeLibDir.absolutePath
        DiffusionBackend.install(nativeLibDir)
        lateinit var manager: LocalUpscalerManager
        // The lambda reads manager only after the next line sets it; calling it earlier would
        // throw UninitializedPropertyAccessException.
        engine = LocalDiffusionEngineImpl(context, DiffusionModelRepository(context), OkHttpClient()) { manager }
        manager = LocalUpscalerManager(context, OkHttpClient(), engine)
        upscaler = manager
    }

    @After
    fun close() {
        ReflectionHelpers.setStaticField(Build::class.java, "SOC_MODEL", socModel)
        engine.release()
    }

    @Test
    fun imageIsUpscaled4xOnTheUpscaleTabAndSavedToPhotos() {
        // A Snapdragon downloads the upscaler weights and runs the native backend; a free tier may upscale.
        ReflectionHelpers.setStaticField(Build::class.java, "SOC_MODEL", "SM8550")
        DiffusionModelFiles.serve()
        // Only getCurrentTier is answered, with FREE; any other call on the subscription throws
        // and fails the test.
        val subscription = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SubscriptionManager::class.java)) { _, method, _ ->
            if (method.name == "getCurrentTier") MutableStateFlow(SubscriptionTier.FREE) else throw UnsupportedOperationException(method.name)
        } as SubscriptionManager
        val db = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).allowMainThreadQueries().build()
        val vm = ImageGeneratorViewModel(
            context, engine, GeneratedImageRepositoryImpl(db, ImageStorageManager(context)), DiffusionModelRepository(context),
            upscaler, ImageStorageManager(context), subscription,
        )
        // The four callbacks the screen takes are left as no-ops.
        val screen = showScreen { ImageGeneratorScreen(vm, {}, {}, {}, {}) }

        click(screen, "Upscale")
        click(screen, "RealESRGAN (Anime)")
        vm.setUpscaleInputBitmap(Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888))
        awaitMain("input shown") { "Before \u00b7 24 \u00d7 16" in shown(screen) }
        click(screen, "Start")
        awaitMain("result shown") { "After \u00b7 96 \u00d7 64" in shown(screen) }
        assertTrue(upscaler.isUpscalerDownloaded("upscaler_anime"))

        click(screen, "Save to gallery")
        awaitMain("saved") { "Saved to Photos" in shown(screen) }
        // Robolectric's shadow resolver records every insert. single fails if no insert, or more
        // than one, targeted the external images URI.
        val saved = shadowOf(context.contentResolver).insertStatements.single { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI }
        assertEquals("Upscaled Image", saved.contentValues.getAsString(MediaStore.Images.Media.TITLE))
    }
}
