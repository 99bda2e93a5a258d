/*
 * Runs AIModelRepositoryImpl end to end with a real OkHttpClient, a cloud settings repository on
 * the fake keystore, and HuggingFaceStandIn, which each test fills with the GGUF files it needs.
 * Tests search the hub, pick a variant and collect the downloadModel flow. They then inspect
 * modelsDir, the downloadStates map, activeDownloadJobs, and DownloadForegroundService's
 * notification and shared task list. Completion is awaited by taking the first Completed or Failed
 * state under a timeout. The cancel tests instead stop at the first InProgress state and then
 * delete the model or fire the notification's cancel action. Import, GGUF header parsing, cached
 * metadata and the tier limit are checked with files written to the cache folder.
 */
package com.veldafen.ai.data.repository

import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.veldafen.ai.data.download.DownloadForegroundService
import com.veldafen.ai.data.local.CloudSettingsRepositoryImpl
import com.veldafen.ai.domain.model.DownloadState
import com.veldafen.ai.domain.model.ModelInfo
import com.veldafen.ai.domain.model.PredefinedModelCatalog
import com.veldafen.ai.domain.model.RemoteModelFile
import com.veldafen.ai.domain.model.RemoteModelFileRole
import com.veldafen.ai.domain.model.SubscriptionTier
import keystore.FakeAndroidKeyStore
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import standin.HuggingFaceStandIn

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class AIModelRepositoryImplTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Assigned in setUp, because the keystore and HuggingFaceStandIn must be ready before the
     * repository is built.
     */
    private lateinit var repository: AIModelRepositoryImpl

    @Before
    fun setUp() {
        FakeAndroidKeyStore.install()
        HuggingFaceStandIn.start()
        repository = AIModelRepositoryImpl(context, OkHttpClient(), CloudSettingsRepositoryImpl(context))
    }

    /**
     * Points a ModelInfo at a repo and a file list. The first path becomes the main GGUF name, and
     * each file becomes a Main remote file with the given size. Tests pass 0 where they do not
     * know the served length.
     */
    private fun ModelInfo.forVariantFiles(repoId: String, files: List<Pair<String, Long>>) = copy(
        huggingFaceRepoId = repoId,
        ggufFileName = files.first().first,
        remoteFiles = files.map { (path, size) -> RemoteModelFile(path, path, size, RemoteModelFileRole.Main) },
    )

    @Test
    fun searchPickVariantAndDownloadWithProgressToListedLocalModel() = runBlocking {
        HuggingFaceStandIn.addGguf("tester/Tiny-Chat-1B-GGUF", "Tiny-Chat-1B-Q4_K_M.gguf")
        HuggingFaceStandIn.addGguf("tester/Tiny-Chat-1B-GGUF", "Tiny-Chat-1B-Q8_0.gguf")

        // The search returns one summary for the repo, counting both GGUF files.
        val page = repository.searchHuggingFaceModels("tiny-chat", null)
        val summary = page.models.single()
        assertEquals("tester/Tiny-Chat-1B-GGUF", summary.repoId)
        assertEquals(2, summary.ggufFileCount)

        val variants = repository.getHuggingFaceGgufVariants(summary.repoId)
        // The two files give two variants, tagged Q4_K_M and Q8_0 from their names and listed in
        // that order.
        assertEquals(listOf("Q4_K_M", "Q8_0"), variants.map { it.quantization })
        val variant = variants.first()
        val info = ModelInfo(id = "tiny-q4", name = "Tiny Chat").forVariantFiles(
            summary.repoId, variant.files.map { it.remotePath to it.sizeBytes },
        )

        val states = mutableListOf<DownloadState>()
        // first keeps collecting until the predicate holds, so states records every emission up to
        // and including the terminal one; the timeout stops a stuck download from hanging the run.
        val done = withTimeout(30_000) {
            repository.downloadModel(info).first { state ->
                states += state
                state is DownloadState.Completed || state is DownloadState.Failed
            }
        }
        assertTrue(done.toString(), done is DownloadState.Completed)
        assertTrue(states.any { it is DownloadState.InProgress })
        // The progress notification was asked for through the download service.
        val started = shadowOf(context as android.app.Application).nextStartedService
        assertEquals(DownloadForegroundService.ACTION_UPDATE_TASK, started.action)

        val local = repository.getLocalModels().single()
        assertEquals("tiny-q4", local.id)
        assertEquals((done as DownloadState.Completed).localPath, local.localPath)
        // The file on disk is exactly the variant's total size, so every byte was written.
        assertEquals(variant.totalSizeBytes, File(local.localPath!!).length())
    }

    @Test
    fun aCatalogVisionModelIsListedWithItsProjector() = runBlocking {
        HuggingFaceStandIn.addGguf("tester/Tiny-VL-GGUF", "Tiny-VL-Q8_0.gguf")
        HuggingFaceStandIn.addGguf("tester/Tiny-VL-GGUF", "mmproj-Tiny-VL-Q8_0.gguf")
        val info = ModelInfo(
            id = "tiny-vl", name = "Tiny VL", ggufFileName = "Tiny-VL-Q8_0.gguf",
            mmprojFilename = "mmproj-Tiny-VL-Q8_0.gguf", huggingFaceRepoId = "tester/Tiny-VL-GGUF",
        )
        val done = withTimeout(30_000) {
            repository.downloadModel(info).first { it is DownloadState.Completed || it is DownloadState.Failed }
        }
        assertTrue(done.toString(), done is DownloadState.Completed)
        val local = repository.getLocalModels().single()
        // The projector is saved in modelsDir next to the model and reported as its canonical
        // path.
        assertEquals(File(repository.modelsDir, "mmproj-Tiny-VL-Q8_0.gguf").canonicalPath, local.mmprojLocalPath)
    }

    @Test
    fun aCatalogueModelUnderNinetyPercentOfItsSizeIsNotListed() = runBlocking {
        val catalogued = PredefinedModelCatalog.asModelInfo().first()
        val served = HuggingFaceStandIn.addGguf(catalogued.huggingFaceRepoId!!, catalogued.ggufFileName)
        val done = withTimeout(30_000) {
            // fileSizeBytes is set to the length actually served. The download completes and the
            // file is present, yet getLocalModels still lists nothing.
            repository.downloadModel(catalogued.copy(fileSizeBytes = served.length())).first { it is DownloadState.Completed || it is DownloadState.Failed }
        }
        assertTrue(done.toString(), done is DownloadState.Completed)
        assertTrue(File(repository.modelsDir, catalogued.ggufFileName).isFile)
        assertTrue(repository.getLocalModels().isEmpty())
    }

    @Test
    fun cancellingByDeleteLeavesNoPartialFile() = runBlocking {
        // 64 MiB of padding keeps the transfer running long enough for the test to act while it is
        // in progress.
        HuggingFaceStandIn.addGguf("tester/Big-GGUF", "Big-Q4_0.gguf", padding = 64 * 1024 * 1024)
        val info = ModelInfo(id = "big").forVariantFiles("tester/Big-GGUF", listOf("Big-Q4_0.gguf" to 0L))

        withTimeout(30_000) { repository.downloadModel(info).first { it is DownloadState.InProgress } }
        // Deleting during the transfer leaves no file, partial or whole, and removes the model's
        // entry from downloadStates.
        repository.deleteModel(info)

        assertEquals(emptyList<String>(), repository.modelsDir.walk().filter { it.isFile }.map { it.name }.toList())
        assertNull(repository.downloadStates.value["big"])
        assertTrue(repository.getLocalModels().isEmpty())
    }

    private val services = mutableListOf<ServiceController<DownloadForegroundService>>()

    /** Runs the service as Android would for the start intent the download asked for. */
    private fun startedService() = Robolectric.buildService(
        DownloadForegroundService::class.java, shadowOf(context as android.app.Application).nextStartedService,
    ).create().startCommand(0, 1).also { services += it }.get()

    @After
    fun stopServices() = services.forEach { it.destroy() }

    @Test
    fun notificationCancelStopsTheDownloadAndRemovesItsTask() = runBlocking {
        HuggingFaceStandIn.addGguf("tester/Huge-GGUF", "Huge-Q4_0.gguf", padding = 64 * 1024 * 1024)
        val info = ModelInfo(id = "huge").forVariantFiles("tester/Huge-GGUF", listOf("Huge-Q4_0.gguf" to 0L))
        withTimeout(30_000) { repository.downloadModel(info).first { it is DownloadState.InProgress } }
        // The download has already queued its start intent, so running the service posts the
        // progress notification.
        val service = startedService()

        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.last()
        // The notification has exactly one action, the cancel. Its PendingIntent's saved intent is
        // delivered back to the service as a second start command.
        val cancel = notification.actions.single()
        service.onStartCommand(shadowOf(cancel.actionIntent).savedIntent, 0, 2)

        // Cancellation finishes asynchronously, so the test polls every 20 ms, for up to 10
        // seconds, until no job is active.
        withTimeout(10_000) { while (repository.activeDownloadJobs.isNotEmpty()) kotlinx.coroutines.delay(20) }
        assertNull(repository.downloadStates.value["huge"])
        assertEquals(emptyList<String>(), repository.modelsDir.walk().filter { it.isFile }.map { it.name }.toList())
        // tasks is shared across the service class, and it must be empty once the cancelled
        // download has been cleaned up.
        assertTrue(DownloadForegroundService.tasks.isEmpty())
    }

    @Test
    fun downloadFailingBeforeTheServiceRunsLeavesNoTask() = runBlocking {
        // Nothing is served for this repo, so the download ends in Failed.
        val info = ModelInfo(id = "missing").forVariantFiles("tester/Missing-GGUF", listOf("Missing-Q4_0.gguf" to 1L))
        withTimeout(30_000) { repository.downloadModel(info).first { it is DownloadState.Failed } }

        // The service starts only now, with the download's first update intent.
        startedService()

        // Running the queued start intent after the failure must not bring back a task for the
        // finished download.
        assertTrue(DownloadForegroundService.tasks.isEmpty())
    }

    @Test
    fun deletingASplitModelRemovesEveryShard() = runBlocking {
        HuggingFaceStandIn.addGguf("tester/Split-GGUF", "Split-Q4_0-00001-of-00002.gguf")
        HuggingFaceStandIn.addGguf("tester/Split-GGUF", "Split-Q4_0-00002-of-00002.gguf")
        // Two shard files of one quantisation form a single variant that lists both files.
        val variant = repository.getHuggingFaceGgufVariants("tester/Split-GGUF").single()
        val info = ModelInfo(id = "split").forVariantFiles("tester/Split-GGUF", variant.files.map { it.remotePath to it.sizeBytes })
        val done = withTimeout(30_000) {
            repository.downloadModel(info).first { it is DownloadState.Completed || it is DownloadState.Failed }
        }
        assertTrue(done.toString(), done is DownloadState.Completed)
        // Deleting the listed local model must remove both shards, not only the file named in
        // ggufFileName.
        repository.deleteModel(repository.getLocalModels().single())
        assertEquals(emptyList<String>(), repository.modelsDir.walk().filter { it.isFile && it.name.startsWith("Split") }.map { it.name }.toList())
    }

    @Test
    fun importedGgufIsListedAndDeleteRemovesIt() = runBlocking {
        val source = File(context.cacheDir, "My-Model-3B-Q5_K_M.gguf").apply {
            writeBytes(HuggingFaceStandIn.ggufBytes(4096, 17))
        }
        // A GGUF from the cache folder is imported and becomes the only listed model, while a .txt
        // file is refused with null.
        val imported = repository.importLocalModel(source.absolutePath)
        assertNotNull(imported)
        assertEquals(listOf(imported), repository.getLocalModels())
        assertNull(repository.importLocalModel(File(context.cacheDir, "notes.txt").apply { writeText("x") }.path))

        repository.deleteModel(imported!!)
        // Deleting the model removes the file at its imported localPath.
        assertFalse(File(imported.localPath!!).exists())
        assertTrue(repository.getLocalModels().isEmpty())
    }

    @Test
    fun ggufHeaderGivesContextLengthAndFileType() {
        val file = File(context.cacheDir, "header.gguf").apply { writeBytes(HuggingFaceStandIn.ggufBytes(8192, 7)) }
        // The two values passed to ggufBytes come back as context length and file type, while a
        // file without a GGUF header gives null.
        val metadata = repository.readGgufMetadata(file.path)!!
        assertEquals(8192, metadata.contextLength)
        assertEquals(7, metadata.fileType)
        assertNull(repository.readGgufMetadata(File(context.cacheDir, "plain.gguf").apply { writeText("not gguf") }.path))
    }

    @Test
    fun metadataOfAHubModelComesFromItsRepositoryAndIsCached() = runBlocking {
        val gguf = HuggingFaceStandIn.addGguf("tester/Meta-Chat-1B-GGUF", "Meta-Chat-1B-Q4_K_M.gguf")
        // config.json is written next to the served GGUF, and its max_position_embeddings value
        // becomes the context size.
        val config = File(gguf.parentFile, "config.json").apply { writeText("""{"max_position_embeddings": 32768}""") }
        val model = PredefinedModelCatalog.asModelInfo().first()
            .copy(id = "meta", huggingFaceRepoId = "tester/Meta-Chat-1B-GGUF", ggufFileName = gguf.name, localPath = null)
        val metadata = repository.getModelMetadata(model)!!
        // The context size gets a ' tokens' suffix, the author is the repo owner before the slash,
        // the quantisation comes from the file name, and the size goes through formatBytes.
        assertEquals("32768 tokens", metadata.contextSize)
        assertEquals("tester", metadata.author)
        assertEquals("Q4_K_M", metadata.quantization)
        assertEquals(repository.formatBytes(gguf.length()), metadata.modelSize)
        // With config.json gone, a second lookup still returns equal metadata, so the first result
        // was cached.
        config.delete()
        assertEquals(metadata, repository.getModelMetadata(model))
    }

    @Test
    fun freeTierAllowsThreeLocalModels() = runBlocking {
        // After each import, the check asks whether one more model may be installed: yes with 1 or
        // 2 models, no with 3.
        repeat(3) { index ->
            val file = File(context.cacheDir, "Model-$index-1B.gguf").apply { writeBytes(HuggingFaceStandIn.ggufBytes(2048, 2)) }
            repository.importLocalModel(file.path)
            assertEquals(index < 2, SubscriptionTier.FREE.canInstallMoreModels(repository.getLocalModels().size))
        }
        // The PRO tier still allows more models at a count of 3.
        assertTrue(SubscriptionTier.PRO.canInstallMoreModels(repository.getLocalModels().size))
    }
}
