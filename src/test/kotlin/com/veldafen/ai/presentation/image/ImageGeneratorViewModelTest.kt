/*
 * Robolectric tests that drive ImageGeneratorViewModel against a real LocalDiffusionEngineImpl, an
 * in-memory Room database and a model directory laid out on disk. The init block prepares the
 * native library directory and the model files before any view model exists. Each test builds its
 * own view model through viewModel with a chosen tier, calls its setters and generateImage, and
 * then pumps the main looper with runMainUntil until the state or event it waits for appears.
 */
package com.veldafen.ai.presentation.image

import android.content.Context
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.domain.SubscriptionManager
import com.veldafen.ai.data.diffusion.model.DiffusionModel
import com.veldafen.ai.data.diffusion.repository.DiffusionModelRepository
import com.veldafen.ai.data.diffusion.upscaler.LocalUpscalerManager
import com.veldafen.ai.data.engine.LocalDiffusionEngineImpl
import com.veldafen.ai.data.local.ChatDatabase
import com.veldafen.ai.data.local.ImageStorageManager
import com.veldafen.ai.data.repository.GeneratedImageRepositoryImpl
import com.veldafen.ai.domain.model.SubscriptionTier
import java.io.File
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.diffusion.DiffusionBackend

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class ImageGeneratorViewModelTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * One in-memory database backs every view model this test builds. Main-thread queries are
     * allowed because work posted to the Robolectric main looper runs on the test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).allowMainThreadQueries().build()
    private val engine: LocalDiffusionEngineImpl

    init {
        // The app's nativeLibraryDir is pointed at this folder before DiffusionBackend.install
        // writes into it, so the engine built below looks in the same place.
        val nativeLibDir = File(context.filesDir.parentFile, "native-lib")
        context.applicationInfo.nativeLibraryDir = nativeLibDir.absolutePath
        DiffusionBackend.install(nativeLibDir)
        // Lays out a model folder with the id "anythingv5cpu" holding a tokenizer and a unet file;
        // studioStartsAtTheSelectedPresetsDefaults expects that preset to be the selected one.
        File(DiffusionModel.getModelsDir(context), "anythingv5cpu").run {
            mkdirs()
            File(this, "tokenizer.json").writeText("{}")
            File(this, "unet.mnn").writeText("unet")
        }
        // The engine and the upscaler each need the other. The engine gets a lambda that reads
        // upscaler later, so the lambda must not run before the next line assigns it, or lateinit
        // throws UninitializedPropertyAccessException.
        lateinit var upscaler: LocalUpscalerManager
        engine = LocalDiffusionEngineImpl(context, DiffusionModelRepository(context), OkHttpClient()) { upscaler }
        upscaler = LocalUpscalerManager(context, OkHttpClient(), engine)
    }

    @After
    fun close() {
        // The in-memory database is left to the collector: closing it can wait forever on a query the view model's
        // scope still has open.
        engine.release()
    }

    /** A subscription that only answers its tier. */
    private fun subscription(tier: SubscriptionTier) = Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(SubscriptionManager::class.java),
    ) { _, method, _ ->
        if (method.name == "getCurrentTier") MutableStateFlow(tier) else throw UnsupportedOperationException(method.name)
    } as SubscriptionManager

    /**
     * Each call gives fresh repositories over the shared database and engine, and its own upscaler
     * manager, which differs from the one the engine's lambda returns.
     */
    private fun viewModel(tier: SubscriptionTier) = ImageGeneratorViewModel(
        context, engine, GeneratedImageRepositoryImpl(db, ImageStorageManager(context)), DiffusionModelRepository(context),
        LocalUpscalerManager(context, OkHttpClient(), engine), ImageStorageManager(context), subscription(tier),
    )

    /**
     * Runs up to 600 rounds of draining the main looper and sleeping 50 ms, so about 30 s in all.
     * On timeout it returns quietly, and the assertion that follows then fails.
     */
    private fun runMainUntil(done: () -> Boolean) {
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun studioPromptIsGeneratedIntoTheGallery() {
        val vm = viewModel(SubscriptionTier.PRO)
        // The padded prompt checks trimming, and two steps keep the run short.
        vm.setPrompt("  a cat on a mat ")
        vm.setSteps(2)

        vm.generateImage()
        runMainUntil { vm.uiState.value.galleryImages.isNotEmpty() }

        val image = vm.uiState.value.galleryImages.single()
        assertEquals("a cat on a mat", image.prompt)
        assertEquals(512 to 512, image.width to image.height)
        assertTrue(File(image.imagePath).length() > 0)
    }

    @Test
    fun studioStartsAtTheSelectedPresetsDefaults() {
        val vm = viewModel(SubscriptionTier.PRO)
        runMainUntil { vm.uiState.value.availableModels.isNotEmpty() }

        val state = vm.uiState.value
        assertEquals("anythingv5cpu", state.selectedPreset.id)
        assertEquals(state.selectedPreset.defaultSteps to state.selectedPreset.defaultCfg, state.steps to state.cfgScale)
    }

    @Test
    fun freeTierIsAskedToUpgradeInsteadOfGenerating() {
        val vm = viewModel(SubscriptionTier.FREE)
        val events = mutableListOf<ImageGeneratorEvent>()
        // The Unconfined dispatcher collects each event on the thread that emits it, so the list
        // fills without a looper of its own.
        val collecting = CoroutineScope(Dispatchers.Unconfined).launch { vm.events.collect { events += it } }
        vm.setPrompt("a cat")

        vm.generateImage()
        runMainUntil { events.isNotEmpty() }
        collecting.cancel()

        assertEquals(listOf<ImageGeneratorEvent>(ImageGeneratorEvent.ProRequired), events)
        // A refused generation never loads a model into the engine.
        assertEquals(null, engine.getActiveModelId())
    }
}
