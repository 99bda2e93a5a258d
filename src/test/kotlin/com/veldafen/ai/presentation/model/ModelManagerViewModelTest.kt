/*
 * Robolectric tests for ModelManagerViewModel, covering LLM download, cancel, import, delete, tier
 * limits, Hugging Face search and per-model settings. setUp sets Main to an
 * UnconfinedTestDispatcher so the view model's coroutines start at once. It then installs the key
 * store and starts HuggingFaceStandIn before building the repositories and a view model signed in
 * as one user. Most tests call view-model methods and then block in until, which waits up to 30 s
 * for the first matching uiState. Some tests also poll the repository or the DAO, because the
 * state can settle before the files or rows do.
 */
package com.veldafen.ai.presentation.model

import android.app.Application
import android.content.Context
import com.veldafen.ai.testing.SignedIn
import com.veldafen.ai.testing.StandInBilling
import com.veldafen.ai.testing.StandInSupabase
import com.veldafen.ai.data.network.lemonsqueezy.LemonSqueezyApiClient
import com.veldafen.ai.data.network.lemonsqueezy.LemonSqueezyClientWrapper
import com.veldafen.ai.data.security.EncryptionManagerImpl
import com.veldafen.ai.data.supabase.AuthRepositoryImpl
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import app.settings.click
import app.settings.showScreen
import app.settings.typeInto
import app.theme.appColors
import app.ui.models.ModelManagerUiState
import app.ui.models.ModelSettingsSheetContent
import com.veldafen.ai.R
import com.veldafen.ai.data.local.ModelSettingsEntity
import com.veldafen.ai.domain.model.ModelInfo
import com.veldafen.ai.presentation.settings.awaitMain
import app.ui.models.SelectModelAction
import com.veldafen.ai.data.diffusion.model.DiffusionModel
import com.veldafen.ai.data.diffusion.repository.DiffusionModelRepository
import com.veldafen.ai.data.diffusion.service.ModelDownloadService
import com.veldafen.ai.data.download.DownloadForegroundService
import com.veldafen.ai.data.local.ChatDatabase
import com.veldafen.ai.data.local.CloudSettingsRepositoryImpl
import com.veldafen.ai.data.local.ModelSettingsRepositoryImpl
import com.veldafen.ai.data.repository.AIModelRepositoryImpl
import com.veldafen.ai.data.repository.SubscriptionRepositoryImpl
import com.veldafen.ai.domain.model.AuthUser
import com.veldafen.ai.domain.model.DiffusionModelCatalog
import com.veldafen.ai.domain.model.DownloadState
import com.veldafen.ai.domain.model.PredefinedModelCatalog
import keystore.FakeAndroidKeyStore
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.HuggingFaceStandIn
import standin.diffusion.DiffusionModelFiles

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class ModelManagerViewModelTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Shared by the settings repositories of every view model in a test, and closed in tearDown.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).allowMainThreadQueries().build()
    private lateinit var models: AIModelRepositoryImpl
    private lateinit var subscription: SubscriptionRepositoryImpl
    private lateinit var viewModel: ModelManagerViewModel

    @Before
    fun setUp() {
        // With an unconfined Main, viewModelScope work runs eagerly on the calling thread.
        // resetMain in tearDown undoes this for the next test.
        Dispatchers.setMain(UnconfinedTestDispatcher())
        FakeAndroidKeyStore.install()
        HuggingFaceStandIn.start()
        models = AIModelRepositoryImpl(context, OkHttpClient(), CloudSettingsRepositoryImpl(context))
        subscription = StandInBilling.repository(context, SignedIn(AuthUser("user-1", "buyer@example.com", "Buyer", null)))
        viewModel = ModelManagerViewModel(
            models, ModelSettingsRepositoryImpl(db.modelSettingsDao()), CloudSettingsRepositoryImpl(context),
            subscription, DiffusionModelRepository(context), context
        )
    }

    @After
    fun tearDown() {
        db.close()
        Dispatchers.resetMain()
    }

    /**
     * Blocks the test thread until uiState emits a state that matches, and returns it. After 30 s,
     * withTimeout throws TimeoutCancellationException and fails the test.
     */
    private fun until(condition: (ModelManagerUiState) -> Boolean) = runBlocking {
        withTimeout(30_000) { viewModel.uiState.first(condition) }
    }

    /**
     * Writes a small GGUF file into the cache directory, from where tests import it or copy it
     * into modelsDir.
     */
    private fun gguf(name: String) = File(context.cacheDir, name).apply { writeBytes(HuggingFaceStandIn.ggufBytes(4096, 15)) }

    @Test
    fun curatedDownloadCancelledFromItsCardLeavesNothingAndTheNextOneIsListed() {
        // The second catalogue model, padded by 64 * 1024 * 1024 = 67,108,864 bytes so that its
        // download is still running when it is cancelled.
        val big = PredefinedModelCatalog.asModelInfo()[1]
        HuggingFaceStandIn.addGguf(big.huggingFaceRepoId!!, big.ggufFileName, padding = 64 * 1024 * 1024)
        viewModel.downloadModel(big)
        until { it.downloadStates[big.id] is DownloadState.InProgress }

        // The card's button while the download runs.
        viewModel.cancelDownload(big)

        // The state clears before the repository's job finishes, so the test waits for
        // activeDownloadJobs to drain. Only then does it check that no file remains and that the
        // foreground task keyed "llm_<id>" is gone.
        until { big.id !in it.downloadStates }
        runBlocking { withTimeout(10_000) { while (models.activeDownloadJobs.isNotEmpty()) kotlinx.coroutines.delay(20) } }
        assertEquals(emptyList<File>(), models.modelsDir.walk().filter { it.isFile }.toList())
        assertFalse(DownloadForegroundService.tasks.containsKey("llm_${big.id}"))

        // The stand-in serves small files, which a catalogue model's 90 % size check would refuse: a model outside it.
        val curated = big.copy(id = "pocket-q4", ggufFileName = "Pocket-Q4_0.gguf", huggingFaceRepoId = "tester/Pocket-GGUF", fileSizeBytes = 0L)
        HuggingFaceStandIn.addGguf(curated.huggingFaceRepoId!!, curated.ggufFileName)

        viewModel.downloadModel(curated)

        val state = until { s -> s.localModels.any { it.id == curated.id } }
        assertTrue(File(state.localModels.single().localPath!!).isFile)
        // The screen's slice shows the same list.
        assertEquals(state.localModels, runBlocking { viewModel.screenState.first { it.localModels.isNotEmpty() } }.localModels)
    }

    @Test
    fun imageModelDownloadsFromTheCatalogueShowsAsDownloadedAtOnceAndDeletes() {
        DiffusionModelFiles.serve()
        // item reads the current state on each call, so it sees updates after each step.
        val preset = DiffusionModelCatalog.PRESETS.first { it.runOnCpu }
        fun item() = viewModel.uiState.value.imageModels.first { it.preset.id == preset.id }
        until { it.imageModels.isNotEmpty() }
        // Loads the models' sources as the screen's start does.
        runBlocking { viewModel.diffusionModelRepo.refreshAllModels() }

        viewModel.downloadImageModel(preset)
        // downloadImageModel only starts the service, and Robolectric does not run started
        // services. The test therefore builds the service from the recorded intent and calls
        // onStartCommand itself.
        Robolectric.buildService(ModelDownloadService::class.java, shadowOf(context as Application).nextStartedService)
            .create().startCommand(0, 1)

        until { item().isDownloaded }
        // Confirms that files were fetched from the CPU repo's path.
        assertTrue(DiffusionModelFiles.requests.any { it.startsWith("/${DiffusionModelCatalog.REPO_ID_CPU}/") })
        // A zero delay removes the item with no wait for its animation. The loop below then polls
        // until the files are gone from disk.
        viewModel.deleteImageModel(preset, animationDelayMs = 0L)
        runBlocking { withTimeout(10_000) { while (DiffusionModel.isModelDownloaded(context, preset.id)) kotlinx.coroutines.delay(20) } }
        assertFalse(item().isDownloaded)
    }

    @Test
    fun importedModelIsListedAndDeleteRemovesItsFile() {
        viewModel.importLocalModel(gguf("Mine-3B-Q5_K_M.gguf").path)
        // Waits until the import has finished, not just until the model is listed.
        val imported = until { it.localModels.isNotEmpty() && !it.isImportingLocalModel }.localModels.single()

        viewModel.deleteModel(imported, animationDelayMs = 0L)

        // The state empties before the repository does, so getLocalModels is polled as well before
        // the file is checked.
        until { it.localModels.isEmpty() && it.deletingModelIds.isEmpty() }
        runBlocking { withTimeout(10_000) { while (models.getLocalModels().isNotEmpty()) kotlinx.coroutines.delay(20) } }
        assertFalse(File(imported.localPath!!).exists())
    }

    @Test
    fun usingAnInstalledModelSelectsItsFileAndOpensTheChat() {
        viewModel.importLocalModel(gguf("Pick-1B-Q4_0.gguf").path)
        val model = until { it.localModels.isNotEmpty() && !it.isImportingLocalModel }.localModels.single()
        val opened = mutableListOf<String>()
        val toasts = mutableListOf<String>()

        // The Models screen's "Use" button.
        SelectModelAction(viewModel, model.localPath!!, { opened += it }, { toasts += it }, model, 0).invoke()

        // The selection is checked in the state, in the open callback, in the toast and in the
        // persisted "last_selected_model_path" preference.
        assertEquals(model.localPath, viewModel.uiState.value.selectedModelPath)
        assertEquals(listOf(model.localPath), opened)
        assertEquals(listOf("Using ${model.name}"), toasts)
        val saved = context.getSharedPreferences("model_preferences", Context.MODE_PRIVATE).getString("last_selected_model_path", null)
        assertEquals(model.localPath, saved)
    }

    @Test
    fun freeTierAfterDowngradeOffersTrimAndRefusesMoreModelsAndImport() {
        // Four models installed while paid; the refresh then finds no subscription.
        listOf("A-1B-Q4_0.gguf", "B-1B-Q4_0.gguf", "C-1B-Q4_0.gguf", "D-1B-Q4_0.gguf").forEach {
            // Four files copied straight into modelsDir, one more than the free plan allows; the
            // next test has a fourth download refused with three installed.
            gguf(it).copyTo(File(models.modelsDir, it))
        }
        runBlocking {
            // Found on disk as on the app's next start.
            models.invalidateLocalModelsCache()
            // The billing repository answers unpaid, so after this refresh the user is on the free
            // plan with four models.
            subscription.refreshFromServer()
        }
        viewModel.fetchModels()
        val listed = until { it.localModels.size == 4 && it.showTrimExcessModelsSheet }.localModels

        // The refusal is synchronous: the dialog flag is set and no download state is created.
        viewModel.downloadModel(PredefinedModelCatalog.asModelInfo().first())
        assertTrue(viewModel.uiState.value.showDownloadLimitDialog)
        assertTrue(models.downloadStates.value.isEmpty())
        viewModel.importLocalModel(gguf("E-1B-Q4_0.gguf").path)
        assertEquals("Custom model import requires Pro.", viewModel.uiState.value.operationMessage)

        val keep = listed.take(3).map { it.id }.toSet()
        viewModel.trimExcessModels(keep)

        val trimmed = until { it.localModels.size == 3 && !it.isLoadingModels }
        assertEquals(keep, trimmed.localModels.map { it.id }.toSet())
        assertFalse(trimmed.showTrimExcessModelsSheet)
        assertEquals(3, models.modelsDir.listFiles()!!.count { it.name.endsWith(".gguf") })
    }

    @Test
    fun signedOutTheFreePlanRefusesAFourthModel() {
        listOf("A-1B-Q4_0.gguf", "B-1B-Q4_0.gguf", "C-1B-Q4_0.gguf").forEach { gguf(it).copyTo(File(models.modelsDir, it)) }
        val supabase = StandInSupabase.client()
        // A subscription repository with no signed-in user, swapped in for the signed-in one from
        // setUp.
        val signedOut = SubscriptionRepositoryImpl(LemonSqueezyClientWrapper(
            context, LemonSqueezyApiClient(OkHttpClient()), AuthRepositoryImpl(context, supabase, EncryptionManagerImpl(context)), supabase
        ))
        viewModel = ModelManagerViewModel(
            models, ModelSettingsRepositoryImpl(db.modelSettingsDao()), CloudSettingsRepositoryImpl(context),
            signedOut, DiffusionModelRepository(context), context
        )
        runBlocking {
            models.invalidateLocalModelsCache()
            // Waits for the entitlement to resolve, so the model limit is known before the list
            // loads.
            withTimeout(30_000) { signedOut.isEntitlementResolved.first { it } }
        }
        viewModel.fetchModels()
        until { it.localModels.size == 3 }

        viewModel.downloadModel(PredefinedModelCatalog.asModelInfo().first())
        assertTrue(viewModel.uiState.value.showDownloadLimitDialog)
        assertTrue(models.downloadStates.value.isEmpty())
    }

    @Test
    fun huggingFaceSearchExpandsARepoIntoQuantisationsAndTheUnpaidDownloadIsRefused() {
        HuggingFaceStandIn.addGguf("tester/Pocket-Talk-GGUF", "Pocket-Talk-Q4_K_M.gguf")
        HuggingFaceStandIn.addGguf("tester/Pocket-Talk-GGUF", "Pocket-Talk-Q8_0.gguf")

        viewModel.updateHuggingFaceQuery("pocket-talk")
        // Searches at once: the typing debounce waits on the test dispatcher's virtual clock.
        viewModel.retryHuggingFaceSearch()
        val browser = runBlocking {
            // Stops on either results or an error, so a failed search ends the wait early and
            // assertNull reports it.
            withTimeout(30_000) { viewModel.huggingFaceBrowserState.first { !it.isLoading && (it.models.isNotEmpty() || it.error != null) } }
        }
        assertNull(browser.error)
        val summary = browser.models.single()
        // Expanding the card loads its variants. The two quantisations come from the two file
        // names added above.
        viewModel.toggleHuggingFaceModel(summary)
        val variants = runBlocking {
            withTimeout(30_000) { viewModel.observeHuggingFaceModelCardState(summary.repoId).first { it.variants.isNotEmpty() } }
        }.variants
        assertEquals(setOf("Q4_K_M", "Q8_0"), variants.map { it.quantization }.toSet())

        // Billing answers "unpaid", so Hugging Face downloads are refused (the repository test downloads one).
        runBlocking { subscription.refreshFromServer() }
        viewModel.downloadHuggingFaceVariant(summary, variants.single { it.quantization == "Q4_K_M" })
        assertEquals("Hugging Face model downloads require Pro.", viewModel.uiState.value.operationMessage)
    }

    @Test
    fun perModelSettingsSaveWithOverridesAndResetToDefaults() {
        // No row exists for "m1", so the editor starts from defaults with the custom prompt off.
        viewModel.editModelSettings("m1")
        val editing = until { it.editingSettings?.modelId == "m1" }.editingSettings!!
        assertFalse(editing.customPromptEnabled)

        viewModel.updateEditingSettings(editing.copy(systemPrompt = "Be brief.", temperature = 0.3f))
        viewModel.saveCurrentSettings()

        // Saving is asynchronous; the DAO flow is observed until the row appears.
        val saved = runBlocking { withTimeout(10_000) { db.modelSettingsDao().observe("m1").first { it != null } } }!!
        assertEquals("Be brief.", saved.systemPrompt)
        // A non-blank override switches the custom prompt on.
        assertTrue(saved.customPromptEnabled)

        // Reset deletes the stored row, so get returns null.
        viewModel.resetModelSettings("m1")
        until { it.editingSettings?.systemPrompt == null }
        assertNull(runBlocking { db.modelSettingsDao().get("m1") })
    }

    /** J16 in the per-model sheet: temperature and top-p typed, then the system prompt; Save stores all three. */
    @Test
    fun theSettingsSheetStoresEveryEdit() {
        // Seeds the values that the sheet will show, since typeInto finds each field by its
        // current text.
        runBlocking { db.modelSettingsDao().upsert(ModelSettingsEntity("m1", temperature = 0.7f, topP = 0.9f, systemPrompt = "Old")) }
        val sheet = showScreen { ModelSettingsSheetContent(viewModel, remember { mutableStateOf(ModelInfo("m1")) }, appColors()) }
        // Retried until the sheet has loaded the row: typeInto fails until "0.7" is on screen.
        awaitMain("sheet loaded") { runCatching { sheet.typeInto("0.7", "0.3") }.isSuccess }
        sheet.typeInto("0.9", "0.5")
        sheet.typeInto("Old", "Be brief.")
        click(sheet, sheet.getString(R.string.btn_save))
        // Waits for the row carrying the new prompt, then checks that the typed temperature and
        // top-p were stored with it.
        val saved = runBlocking { withTimeout(10_000) { db.modelSettingsDao().observe("m1").first { it?.systemPrompt == "Be brief." } } }!!
        assertEquals(0.3f to 0.5f, saved.temperature to saved.topP)
    }
}
