/*
 * Runs ModelDownloadService end to end. A model asks for its own download, the test takes the
 * service intent this produces and drives the service by hand. It then waits on the service's
 * shared downloadStates map until the model's entry reaches a final state. One case expects an
 * archive to be fetched and unpacked into the models folder, reported as downloaded, then deleted.
 * The other expects an unserved file to end in an HTTP 404 error with no model left.
 */
package com.veldafen.ai.data.diffusion

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.veldafen.ai.data.diffusion.model.DiffusionModel
import com.veldafen.ai.data.diffusion.service.ModelDownloadService
import com.veldafen.ai.data.diffusion.service.ModelDownloadService.DownloadState
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.diffusion.DiffusionModelFiles

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class ModelDownloadServiceTest {

    private val context: Application = ApplicationProvider.getApplicationContext()

    /**
     * Run before each test, so the model URLs used below are answered.
     */
    @Before
    fun serveModelFiles() = DiffusionModelFiles.serve()

    /** Runs the download the model asked for in the service, and waits for its final state. */
    private fun download(model: DiffusionModel): DownloadState = runBlocking {
        model.startDownload(context)
        // Robolectric records started services instead of running them; this takes the intent
        // startDownload queued.
        val intent = shadowOf(context).nextStartedService
        // create() then startCommand(flags 0, startId 1) runs onStartCommand directly on this
        // thread.
        Robolectric.buildService(ModelDownloadService::class.java, intent).create().startCommand(0, 1)
        // Caps the wait at 30 s; a download that never finishes throws
        // TimeoutCancellationException instead of hanging the suite.
        withTimeout(30_000) {
            // Intermediate states are skipped; the first emission whose entry for this id is
            // Success or Error is taken, so the !! cannot see null.
            ModelDownloadService.downloadStates.first { states ->
                states[model.id].let { it is DownloadState.Success || it is DownloadState.Error }
            }[model.id]!!
        }
    }

    @Test
    fun modelIsDownloadedExtractedCheckedAndDeleted() = runBlocking {
        // runOnCpu = true; the archive is fetched from the base URL joined with this path.
        val model = DiffusionModel(
            "anythingv5cpu", "Anime (CPU)", "", "https://huggingface.co/", "model-publisher/sd-mnn/resolve/main/AnythingV5.zip",
            runOnCpu = true,
        )

        assertEquals(DownloadState.Success("anythingv5cpu"), download(model))
        val dir = File(DiffusionModel.getModelsDir(context), "anythingv5cpu")
        // Sorting makes the check independent of directory listing order; exactly these four files
        // must be unpacked.
        assertEquals(listOf("clip.mnn", "tokenizer.json", "unet.mnn", "vae_decoder.mnn"), dir.list()!!.sorted())
        assertTrue(DiffusionModel.isModelDownloaded(context, "anythingv5cpu"))

        assertTrue(model.deleteModel(context))
        assertFalse(dir.exists())
        assertFalse(DiffusionModel.isModelDownloaded(context, "anythingv5cpu"))
    }

    @Test
    fun missingFileEndsInAnErrorAndNoModel() {
        // This path is not among the served files, so the download gets a 404.
        val model = DiffusionModel("gone", "Gone", "", "https://huggingface.co/", "sample-user/sd-mnn/resolve/main/gone.txt")

        val state = download(model) as DownloadState.Error
        assertEquals("HTTP 404: Download failed", state.message)
        assertFalse(DiffusionModel.isModelDownloaded(context, "gone"))
    }
}
