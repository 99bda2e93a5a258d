/*
 * Covers the two ways LocalUpscalerManager upscales. When Build.SOC_MODEL is "SM8550", a saved
 * chat image is expected to go through the installed diffusion backend using one downloaded
 * weights file. When it is "Tensor G3", the upscale is done in software with no download. Both
 * paths must return a bitmap four times the source size. Build.SOC_MODEL is overwritten by
 * reflection inside each test and restored after every test, so one test's chip never carries into
 * the next.
 */
package com.veldafen.ai.data.diffusion

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import androidx.test.core.app.ApplicationProvider
import com.veldafen.ai.data.diffusion.repository.DiffusionModelRepository
import com.veldafen.ai.data.diffusion.upscaler.LocalUpscalerManager
import com.veldafen.ai.data.engine.LocalDiffusionEngineImpl
import com.veldafen.ai.data.local.ImageStorageManager
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import standin.diffusion.DiffusionBackend
import standin.diffusion.DiffusionModelFiles

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class LocalUpscalerManagerTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Read when the test instance is built, before any test overwrites it, so restoreSoc can put
     * the real value back.
     */
    private val socModel: String = Build.SOC_MODEL
    private val upscaler: LocalUpscalerManager
    private val engine: LocalDiffusionEngineImpl

    /**
     * Engine and manager need each other, so the engine receives a lambda and reads manager only
     * when it calls that lambda. If it called the lambda during its own constructor, reading the
     * unassigned lateinit would throw UninitializedPropertyAccessException.
     */
    init {
        val nativeLibDir = File(context.filesDir.parentFile, "native-lib")
        context.applicationInfo.nativeLibraryDir = nativeLibDir.absolutePath
        DiffusionBackend.install(nativeLibDir)
        val client = OkHttpClient()
        lateinit var manager: LocalUpscalerManager
        engine = LocalDiffusionEngineImpl(context, DiffusionModelRepository(context), client) { manager }
        manager = LocalUpscalerManager(context, client, engine)
        upscaler = manager
    }

    @After
    fun restoreSoc() = ReflectionHelpers.setStaticField(Build::class.java, "SOC_MODEL", socModel)

    /**
     * A 24×16 opaque gradient: red = x*10 (0..230) and green = y*15 (0..225), blue 0. shl binds
     * looser than *, so the multiplication happens first. Every value fits in a byte, so no
     * channel spills into the next. For example, pixel (5, 7) is 0xFF326900.
     */
    private fun image() = Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888).apply {
        for (x in 0 until 24) for (y in 0 until 16) setPixel(x, y, (0xFF shl 24) or (x * 10 shl 16) or (y * 15 shl 8))
    }

    @Test
    fun chatImageOnSnapdragonIsUpscaledByTheBackendWithDownloadedWeights() = runBlocking {
        ReflectionHelpers.setStaticField(Build::class.java, "SOC_MODEL", "SM8550")
        DiffusionModelFiles.serve()
        // Cleared so the assertion below sees only the requests made by this test.
        DiffusionModelFiles.requests.clear()
        val source = image()
        // The file name is derived from "sd_1", which the upscaled name below is expected to keep
        // as its prefix.
        val path = ImageStorageManager(context).saveBitmap(source, "sd_1")
        val progress = mutableListOf<String>()

        // getOrThrow turns a failed Result into an exception, which fails the test with the real
        // cause.
        val upscaledPath = upscaler.enqueueUpscaleJob(path, "upscaler_anime", engine) { progress += it }.getOrThrow()

        assertEquals("Upscale complete", progress.last())
        assertTrue(File(upscaledPath).name.startsWith("sd_1_upscaled_"))
        val result = BitmapFactory.decodeFile(upscaledPath)
        // 4× scale: 24×16 becomes 96×64.
        assertEquals(96 to 64, result.width to result.height)
        // Source pixel (5, 7) maps to the 4×4 block starting at (20, 28); offset (2, 1) inside it,
        // at (22, 29), must keep the exact source colour.
        assertEquals(source.getPixel(5, 7), result.getPixel(5 * 4 + 2, 7 * 4 + 1))
        // Exactly one fetch: the weights file for this upscaler id on this chip.
        assertEquals(listOf("/example-user/upscaler/resolve/main/realesrgan_x4plus_anime_6b/upscaler_8gen2.bin"), DiffusionModelFiles.requests)
        assertTrue(upscaler.isUpscalerDownloaded("upscaler_anime"))
    }

    @Test
    fun otherChipsUpscaleInSoftware() = runBlocking {
        ReflectionHelpers.setStaticField(Build::class.java, "SOC_MODEL", "Tensor G3")

        val progress = mutableListOf<String>()

        val result = upscaler.upscale(image()) { progress += it }

        // Only the software message is reported: no download and no backend steps.
        assertEquals(listOf("Upscaling (Software HD)..."), progress)
        assertEquals(96 to 64, result.width to result.height)
        // The software path leaves the upscaler weights undownloaded.
        assertEquals(false, upscaler.isUpscalerDownloaded("upscaler_realistic"))
    }
}
