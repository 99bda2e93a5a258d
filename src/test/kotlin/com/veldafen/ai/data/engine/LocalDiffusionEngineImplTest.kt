/*
 * Tests LocalDiffusionEngineImpl with the backend library that DiffusionBackend installs into the
 * app's native library folder. installModel writes only tokenizer.json and unet.mnn with
 * placeholder contents, which these tests expect to be enough for generation. The tests expect a
 * stream of Progress events ending in Completed, with the size taken from the params and the
 * pixels fixed by the seed. They also expect an unknown model to fail without setting an active
 * model, and chat generation to save an image file. The engine is released after every test.
 */
package com.veldafen.ai.data.engine

import android.content.Context
import android.graphics.Bitmap
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.veldafen.ai.data.diffusion.model.DiffusionModel
import com.veldafen.ai.data.diffusion.repository.DiffusionModelRepository
import com.veldafen.ai.data.diffusion.upscaler.LocalUpscalerManager
import com.veldafen.ai.data.local.ChatDatabase
import com.veldafen.ai.data.local.ImageStorageManager
import com.veldafen.ai.data.repository.GeneratedImageRepositoryImpl
import com.veldafen.ai.domain.model.ImageGenerationEvent
import com.veldafen.ai.domain.model.ImageGenerationParams
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.diffusion.DiffusionBackend

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class LocalDiffusionEngineImplTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val engine: LocalDiffusionEngineImpl

    init {
        // The app starts nativeLibraryDir/libstable_diffusion_core.so: here, the stand-in backend.
        val nativeLibDir = File(context.filesDir.parentFile, "native-lib")
        context.applicationInfo.nativeLibraryDir = nativeLibDir.absolutePath
        DiffusionBackend.install(nativeLibDir)
        val client = OkHttpClient()
        // Same lazy wiring as in the app test: the engine reads upscaler only when it calls the
        // lambda, by which time the lateinit has been assigned.
        lateinit var upscaler: LocalUpscalerManager
        engine = LocalDiffusionEngineImpl(context, DiffusionModelRepository(context), client) { upscaler }
        upscaler = LocalUpscalerManager(context, client, engine)
    }

    @After
    fun stopBackend() = engine.release()

    private fun installModel(id: String) = File(DiffusionModel.getModelsDir(context), id).run {
        mkdirs()
        File(this, "tokenizer.json").writeText("{}")
        File(this, "unet.mnn").writeText("unet")
    }

    /**
     * 512×576 at 4 steps; modelPath carries a model id, the folder name that installModel creates.
     */
    private fun params(seed: Long) = ImageGenerationParams(
        prompt = "a red fox in the snow", customWidth = 512, customHeight = 576, steps = 4, seed = seed,
        modelPath = "anythingv5cpu",
    )

    /**
     * Row-major copy with a stride equal to the width: index y*width + x.
     */
    private fun pixels(bitmap: Bitmap) =
        IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }

    @Test
    fun generatedImageFollowsSizeAndSeedAndIsKeptInTheGallery() = runBlocking {
        installModel("anythingv5cpu")

        val events = engine.generateImage(params(seed = 7)).toList()
        val done = events.last() as ImageGenerationEvent.Completed
        // The steps seen, after removing repeats, are 0 through 4: one entry before the first step
        // and one per step of the 4 requested.
        assertEquals(listOf(0, 1, 2, 3, 4), events.filterIsInstance<ImageGenerationEvent.Progress>().map { it.step }.distinct())
        assertEquals(512 to 576, done.bitmap.width to done.bitmap.height)
        assertEquals(7L, done.seed)
        // Set only after a successful generation; the missing-model test expects it to stay null.
        assertEquals("anythingv5cpu", engine.getActiveModelId())

        val again = engine.generateImage(params(seed = 7)).toList().last() as ImageGenerationEvent.Completed
        val other = engine.generateImage(params(seed = 8)).toList().last() as ImageGenerationEvent.Completed
        // The same seed must give identical pixels and a different seed different ones.
        assertTrue(pixels(done.bitmap).contentEquals(pixels(again.bitmap)))
        assertFalse(pixels(done.bitmap).contentEquals(pixels(other.bitmap)))

        // An in-memory Room database, so gallery rows do not outlive this test; it is closed at
        // the end.
        val db = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).build()
        val gallery = GeneratedImageRepositoryImpl(db, ImageStorageManager(context))
        val saved = gallery.saveGeneratedImage(
            done.bitmap, "a red fox in the snow", "", 512, 576, 4, 7f, done.seed, "Euler a", "anythingv5cpu",
            done.generationTimeMs,
        )
        assertEquals(listOf(saved.id), gallery.getAllImages().first().map { it.id })
        assertTrue(gallery.deleteImage(saved.id))
        assertTrue(gallery.getAllImages().first().isEmpty())
        // deleteImage removes both the row and the saved file.
        assertFalse(File(saved.imagePath).exists())
        db.close()
    }

    @Test
    fun missingModelIsAnErrorWithoutStartingTheBackend() = runBlocking {
        // single() throws unless exactly one event is emitted, so no Progress may come before the
        // error.
        val event = engine.generateImage(params(seed = 1)).toList().single()

        assertEquals("Model 'anythingv5cpu' is not downloaded. Please download it first.", (event as ImageGenerationEvent.Error).message)
        assertEquals(null, engine.getActiveModelId())
    }

    @Test
    fun chatGenerationSavesTheImageAndReportsSteps() = runBlocking {
        installModel("anythingv5cpu")
        val steps = mutableListOf<String>()

        val path = engine.generate(
            "anythingv5cpu", "a lighthouse", com.veldafen.ai.domain.model.ImageChatSettings(steps = 2, seed = 3),
        ) { steps += it }.getOrThrow()

        // "Step 2/2" matches the steps = 2 passed in the settings.
        assertEquals("Step 2/2", steps.last())
        assertTrue(File(path).length() > 0)
        // The returned path must resolve back to a file through ImageStorageManager.
        assertNotEquals(null, ImageStorageManager.resolveFile(context, path))
    }
}
