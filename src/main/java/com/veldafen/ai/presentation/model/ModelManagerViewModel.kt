/*
 * Backs the model manager screen by holding one mutable ModelManagerUiState flow that every action
 * changes through update, and by exposing read-only views of it, including a screen state combined
 * with the subscription tier. Construction fetches the model lists and starts observers for cloud
 * settings, the tier, download states and image models, each in its own viewModelScope coroutine.
 * Public actions mostly check the current state or the subscription tier, then launch a private
 * suspend helper that calls the repositories and writes the result back into the state. Text-model
 * downloads go through the ModelRepository, while image-model downloads go through
 * ModelDownloadService as a foreground service.
 */
package com.veldafen.ai.presentation.model

import com.veldafen.ai.SuspendCaseLambda
import app.domain.ModelRepository
import app.domain.SubscriptionManager
import app.ui.models.ModelManagerUiState
import app.ui.models.HuggingFaceBrowserUiState
import app.ui.models.ModelManagerScreenState
import app.ui.models.ImageModelItemState
import app.ui.models.HuggingFaceModelCardUiState
import app.ui.models.ModelCardUiState
import app.ui.models.buildHuggingFaceModelCardState
import app.ui.models.buildModelCardState
import app.ui.models.ggufQuantizationRegex
import app.ui.models.unsafePathCharsRegex
import app.chat.prompt.PromptUtils
import app.chat.ui.MappingFlowCollector
import app.lambdas.ModelManagerAction
import app.chat.ui.searchHuggingFace
import app.ui.models.ModelManagerObserver
import app.ui.models.RefreshModelsOnSuccess
import app.ui.models.deleteModelSettings
import app.ui.models.updateEditingSettings

import android.content.Context
import android.content.Intent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.veldafen.ai.data.diffusion.model.DiffusionModel
import com.veldafen.ai.data.diffusion.repository.DiffusionModelRepository
import com.veldafen.ai.data.diffusion.service.ModelDownloadService
import com.veldafen.ai.data.local.CloudSettingsRepository
import com.veldafen.ai.data.local.ModelSettingsEntity
import com.veldafen.ai.data.local.ModelSettingsRepository
import com.veldafen.ai.domain.model.DiffusionModelCatalog
import com.veldafen.ai.domain.model.DiffusionModelPreset
import com.veldafen.ai.domain.model.DownloadState
import com.veldafen.ai.domain.model.HuggingFaceGgufVariant
import com.veldafen.ai.domain.model.HuggingFaceModelSummary
import com.veldafen.ai.domain.model.ModelInfo
import com.veldafen.ai.domain.model.ModelMetadata
import com.veldafen.ai.domain.model.PredefinedModelCatalog
import com.veldafen.ai.domain.model.RemoteModelFile
import com.veldafen.ai.domain.model.RemoteModelFileRole
import com.veldafen.ai.domain.model.SubscriptionTier

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore

import java.io.File
import java.util.Locale

/**
 * Every dependency is a public val, so the extension functions and helper classes given this
 * instance can reach the repositories and the context.
 */
class ModelManagerViewModel(
    val repository: ModelRepository,
    val modelSettings: ModelSettingsRepository,
    val cloudSettingsRepo: CloudSettingsRepository,
    val subscriptionRepository: SubscriptionManager,
    val diffusionModelRepo: DiffusionModelRepository,
    val context: Context
) : ViewModel() {

    /**
     * Single source of truth for the screen; it is internal so helpers outside this class can
     * update it, and it starts with every collection empty and no selection.
     */
    internal val _uiState = MutableStateFlow(
        ModelManagerUiState(
            true,
            emptyList(),
            emptyList(),
            emptyList(),
            emptyMap(),
            null,
            emptySet(),
            emptyMap(),
            emptySet(),
            emptySet(),
            "",
            emptyList(),
            null,
            emptyMap(),
            emptySet(),
            emptySet(),
            false,
            false,
            null,
            false,
            null,
            false,
            false,
            emptySet(),
            false,
            null,
            null
        )
    )
    val uiState: StateFlow<ModelManagerUiState> = _uiState.asStateFlow()
    val currentTier: StateFlow<SubscriptionTier> = subscriptionRepository.currentTier
    /**
     * Recomputed whenever either the UI state or the tier emits, and equal results are dropped;
     * SharingStarted.Lazily starts collecting at the first subscriber and keeps going for the life
     * of viewModelScope.
     */
    val screenState: StateFlow<ModelManagerScreenState> = combine(
        uiState,
        subscriptionRepository.currentTier
    ) { state, tier ->
        ModelManagerScreenState.from(state, tier)
    }.distinctUntilChanged().stateIn(
        viewModelScope,
        SharingStarted.Lazily,
        ModelManagerScreenState(
            true,
            emptyList(),
            emptyList(),
            emptyList(),
            emptyMap(),
            null,
            false,
            null,
            false,
            false,
            emptySet(),
            false
        )
    )
    /**
     * Collecting uiState through MappingFlowCollector needs the unchecked cast to
     * FlowCollector<Any?>; upstream collection stops five seconds after the last subscriber
     * leaves.
     */
    @Suppress("UNCHECKED_CAST")
    val huggingFaceBrowserState: StateFlow<HuggingFaceBrowserUiState> =
        flow<HuggingFaceBrowserUiState> { uiState.collect(MappingFlowCollector(this as FlowCollector<Any?>, 2)) }
        .distinctUntilChanged()
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            HuggingFaceBrowserUiState("", emptyList(), null, false, false, null)
        )

    @Volatile
    internal var cachedDownloadedPresetIds: Set<String>? = null

    // Limits how many metadata lookups run at the same time.
    private val metadataLoadSemaphore = Semaphore(3)
    /**
     * One job is kept for fresh searches and one for paging, so a new search can cancel both.
     */
    private var huggingFaceSearchJob: Job? = null
    private var huggingFaceLoadMoreJob: Job? = null

    /**
     * Each observer runs in its own coroutine, so they work at the same time rather than one after
     * another.
     */
    init {
        fetchModels()
        observeCloudSettings()
        observeSubscriptionTier()
        observeDownloadStates()
        observeImageModels()
    }

    /**
     * Above one billion bytes the value keeps two decimals with trailing zeros removed:
     * 1_500_000_000 gives "1.50", then "1.5 GB", and 2_000_000_000 gives "2.00", then "2 GB";
     * 350_000_000 gives "350 MB", and anything under a million stays in bytes.
     */
    private fun formatMetadataSize(bytes: Long): String = when {
        bytes >= 1_000_000_000L -> String.format(Locale.ROOT, "%.2f", bytes / 1_000_000_000.0).trimEnd('0').trimEnd('.') + " GB"
        bytes >= 1_000_000L -> String.format("%.0f MB", bytes / 1_000_000.0)
        else -> "$bytes B"
    }

    /**
     * Builds the metadata shown before any repository lookup, using only the fields already on the
     * ModelInfo.
     */
    fun initialMetadata(modelInfo: ModelInfo): ModelMetadata {
        // A size of zero or less counts as unknown, which leaves modelSize and estimatedMemory
        // null.
        val sizeBytes = modelInfo.fileSizeBytes.takeIf { it > 0 }
        // Takes the first capture group of the first match in the GGUF file name, upper-cased; no
        // match gives a null quantization.
        val quantization = ggufQuantizationRegex.find(modelInfo.ggufFileName)?.groupValues?.getOrNull(1)?.uppercase()
        // Branches are tested in order, so "phi-3.5" must come before "phi-3", which would also
        // match it; a name matching none of them gets no context size.
        val contextHint = when {
            modelInfo.name.contains("qwen2.5", ignoreCase = true) ||
                modelInfo.name.contains("qwen 2.5", ignoreCase = true) -> "32K"
            modelInfo.name.contains("llama-3.2", ignoreCase = true) ||
                modelInfo.name.contains("llama 3.2", ignoreCase = true) -> "128K"
            modelInfo.name.contains("smollm2", ignoreCase = true) ||
                modelInfo.name.contains("smollm 2", ignoreCase = true) -> "8K"
            modelInfo.name.contains("phi-3.5", ignoreCase = true) ||
                modelInfo.name.contains("phi 3.5", ignoreCase = true) -> "128K"
            modelInfo.name.contains("phi-3", ignoreCase = true) ||
                modelInfo.name.contains("phi 3", ignoreCase = true) -> "4K"
            modelInfo.name.contains("gemma-2", ignoreCase = true) ||
                modelInfo.name.contains("gemma 2", ignoreCase = true) -> "8K"
            else -> null
        }
        // Worked estimate for 4_000_000_000 bytes: 4_000_000_000 * 1.08 = 4_320_000_000, plus
        // 32_000_000 gives 4_352_000_000, shown as "≈ 4.35 GB".
        return ModelMetadata(
            author = modelInfo.author,
            parameterCount = modelInfo.paramCountLabel,
            contextSize = contextHint,
            format = "GGUF",
            quantization = quantization,
            modelSize = sizeBytes?.let(::formatMetadataSize),
            estimatedMemory = sizeBytes?.let { "≈ ${formatMetadataSize((it * 1.08).toLong() + 32_000_000L)}" },
            source = modelInfo.huggingFaceRepoId?.let { "huggingface.co/$it" }
        )
    }

    private fun loadMetadata(modelInfo: ModelInfo) {
        // Runs on the IO dispatcher because the repository lookup may block; the semaphore inside
        // loadMetadataAsync limits how many run at once.
        viewModelScope.launch(Dispatchers.IO) {
            loadMetadataAsync(modelInfo)
        }
    }

    private fun observeCloudSettings() {
        viewModelScope.launch {
            observeCloudSettingsFlow()
        }
    }

    private fun observeDownloadStates() {
        viewModelScope.launch {
            observeDownloadStatesFlow()
        }
    }

    private fun observeImageModels() {
        viewModelScope.launch {
            observeImageModelsFlow()
        }
        // This second collector rebuilds the list on every download state emission, touching
        // disk (after refreshing the models) only while a download has succeeded.
        viewModelScope.launch {
            ModelDownloadService.downloadStates.collect { states ->
                RefreshModelsOnSuccess(this@ModelManagerViewModel)(states)
            }
        }
    }

    /**
     * Both parameters have defaults, so callers may pass nothing and get the current service
     * states with the cached disk result.
     */
    fun updateImageModelsList(
        downloadStates: Map<String, ModelDownloadService.DownloadState> = ModelDownloadService.downloadStates.value,
        forceDiskCheck: Boolean = false
    ) {
        // Checking every preset on disk costs file access, so the result is cached and only
        // refreshed when forced or not yet computed.
        if (forceDiskCheck || cachedDownloadedPresetIds == null) {
            cachedDownloadedPresetIds = DiffusionModelCatalog.PRESETS
                .filter { DiffusionModel.isModelDownloaded(context, it.id) }
                .mapTo(HashSet()) { it.id }
        }
        val downloaded = cachedDownloadedPresetIds.orEmpty()
        val items = DiffusionModelCatalog.PRESETS.map { preset ->
            val isDownloaded = preset.id in downloaded
            val state = downloadStates[preset.id]
            val isDownloading = state is ModelDownloadService.DownloadState.Downloading
            val isExtracting = state is ModelDownloadService.DownloadState.Extracting
            // Extracting has no progress value of its own, so it shows as 0.99; any state other
            // than Downloading or Extracting shows 0.
            val progress = when {
                isDownloading -> state.progress
                isExtracting -> 0.99f
                else -> 0f
            }
            val error = if (state is ModelDownloadService.DownloadState.Error) state.message else null
            // isDownloading is also true while extracting, so the UI treats both phases as busy.
            ImageModelItemState(
                preset = preset,
                isDownloaded = isDownloaded,
                isDownloading = isDownloading || isExtracting,
                downloadProgress = progress,
                isExtracting = isExtracting,
                isCompatible = DiffusionModel.isPresetCompatible(preset),
                incompatibilityReason = DiffusionModel.getIncompatibilityReason(preset),
                error = error
            )
        }
        _uiState.update { it.copy(imageModels = items) }
    }

    private fun observeSubscriptionTier() {
        viewModelScope.launch {
            observeSubscriptionTierFlow()
        }
    }

    fun toggleAdvancedSettings() {
        _uiState.update { it.copy(advancedSettingsExpanded = !it.advancedSettingsExpanded) }
    }

    /**
     * Skipping an equal value avoids an emission that would change nothing.
     */
    fun updateEditingSettings(settings: ModelSettingsEntity) {
        if (_uiState.value.editingSettings == settings) return
        _uiState.update { it.copy(editingSettings = settings) }
    }

    fun saveCurrentSettings() {
        val settings = _uiState.value.editingSettings ?: return
        // Any non-blank prompt, template, BOS, EOS or stop-word value turns custom prompts on,
        // even if the flag was off; all blank or null leaves the flag as it was.
        val hasOverride = listOf(
            settings.systemPrompt,
            settings.templateOverride,
            settings.customBos,
            settings.customEos,
            settings.stopWords
        ).any { !it.isNullOrBlank() }
        val resolved = settings.copy(
            customPromptEnabled = settings.customPromptEnabled || hasOverride
        )
        viewModelScope.launch {
            saveSettingsAsync(resolved)
        }
    }

    fun clearEditingModel() {
        _uiState.update { it.copy(editingModelId = null, editingSettings = null) }
    }

    /**
     * Every keystroke restarts the search from the first page, and the 400 ms debounce lets a
     * later keystroke cancel the earlier job before it runs.
     */
    fun updateHuggingFaceQuery(query: String) {
        _uiState.update { it.copy(huggingFaceQuery = query) }
        searchHuggingFaceModels(resetPage = true, debounceMs = 400L)
    }

    fun openHuggingFaceBrowser() {
        // Opening the browser again keeps the earlier results and does not start a second search
        // while one is loading.
        if (_uiState.value.huggingFaceModels.isNotEmpty() || _uiState.value.isHuggingFaceLoading) return
        searchHuggingFaceModels(resetPage = true)
    }

    fun loadMoreHuggingFaceModels() {
        if (_uiState.value.huggingFaceNextPageUrl == null) return
        searchHuggingFaceModels(resetPage = false)
    }

    fun retryHuggingFaceSearch() {
        searchHuggingFaceModels(resetPage = true)
    }

    /**
     * The Pro check only blocks once the entitlement has resolved, so an import started before
     * then goes through.
     */
    fun importLocalModel(uri: String) {
        val tier = subscriptionRepository.currentTier.value
        if (subscriptionRepository.isEntitlementResolved.value && !tier.isPaid()) {
            _uiState.update { it.copy(operationMessage = "Custom model import requires Pro.") }
            return
        }
        if (_uiState.value.isImportingLocalModel) return

        viewModelScope.launch {
            importLocalModelAsync(uri)
        }
    }

    /**
     * The elvis binds to the else branch only: a reset always starts with no page URL, while
     * loading more with no next page returns at once.
     */
    private fun searchHuggingFaceModels(resetPage: Boolean, debounceMs: Long = 0L) {
        val nextPage = if (resetPage) null else _uiState.value.huggingFaceNextPageUrl ?: return
        if (!resetPage && _uiState.value.isHuggingFaceLoadingMore) return
        // A fresh search cancels any pending search and any page load, so late results from an old
        // query cannot be merged into the new list.
        if (resetPage) {
            huggingFaceSearchJob?.cancel()
            huggingFaceLoadMoreJob?.cancel()
        }
        val job = viewModelScope.launch {
            searchHuggingFace(debounceMs, nextPage, resetPage)
        }
        if (resetPage) {
            huggingFaceSearchJob = job
        } else {
            huggingFaceLoadMoreJob = job
        }
    }

    /**
     * Builds a ModelInfo with id "hf:<repoId>:<variantId>" and passes it to downloadModel, so the
     * same install limit and in-progress checks apply.
     */
    fun downloadHuggingFaceVariant(
        model: HuggingFaceModelSummary,
        variant: HuggingFaceGgufVariant
    ) {
        val tier = subscriptionRepository.currentTier.value
        if (subscriptionRepository.isEntitlementResolved.value && !tier.isPaid()) {
            _uiState.update { it.copy(operationMessage = "Hugging Face model downloads require Pro.") }
            return
        }
        // Gated repositories are refused before any files are built.
        if (model.gated) {
            _uiState.update { it.copy(operationMessage = "This gated model requires Hugging Face access.") }
            return
        }
        // Both ids pass through unsafePathCharsRegex; the repo part keeps its first 100 characters
        // and the variant part its last 100, and every file of the variant goes under this one
        // directory.
        val remoteDirectoryId = "hub/" + unsafePathCharsRegex.replace(model.repoId, "_").take(100) +
            "/" + unsafePathCharsRegex.replace(variant.id, "_").takeLast(100)
        val files = buildList {
            // The first file in the variant is taken as the main file and every later one as a
            // shard, so the order of variant.files matters.
            variant.files.forEachIndexed { index, file ->
                add(
                    RemoteModelFile(
                        remotePath = file.remotePath,
                        localRelativePath = "$remoteDirectoryId/${file.fileName}",
                        sizeBytes = file.sizeBytes,
                        role = if (index == 0) RemoteModelFileRole.Main else RemoteModelFileRole.Shard
                    )
                )
            }
            // The projector file, if any, goes in the same directory with its own role.
            variant.projector?.let { projector ->
                add(
                    RemoteModelFile(
                        remotePath = projector.remotePath,
                        localRelativePath = "$remoteDirectoryId/${projector.fileName}",
                        sizeBytes = projector.sizeBytes,
                        role = RemoteModelFileRole.Projector
                    )
                )
            }
        }
        downloadModel(
            ModelInfo(
                id = "hf:${model.repoId}:${variant.id}",
                author = model.author,
                name = "${model.name} · ${variant.displayName}",
                paramCountLabel = model.pipelineTag?.replace('-', ' ') ?: "Hugging Face GGUF",
                usageCount = model.downloads,
                fileSizeBytes = variant.totalSizeBytes,
                ggufFileName = variant.files.first().fileName,
                huggingFaceRepoId = model.repoId,
                mmprojFilename = variant.projector?.fileName,
                remoteFiles = files
            )
        )
    }

    /**
     * Incompatible presets only get a message, falling back to generic text when no reason is
     * given.
     */
    fun downloadImageModel(preset: DiffusionModelPreset) {
        if (!DiffusionModel.isPresetCompatible(preset)) {
            val reason = DiffusionModel.getIncompatibilityReason(preset)
            _uiState.update { it.copy(operationMessage = "Model incompatible: ${reason ?: "Not supported on this device"}") }
            return
        }
        val model = diffusionModelRepo.getModels().firstOrNull { it.id == preset.id }
        // A repository entry with a non-empty fileUri wins over the preset URL; removing a
        // trailing slash from the base means "base/" and "file.zip" join as "base/file.zip".
        val downloadUrl = if (model != null && model.fileUri.isNotEmpty()) {
            "${model.baseUrl.removeSuffix("/")}/${model.fileUri}"
        } else {
            preset.downloadUrl
        }
        // The repository model's runOnCpu flag is used when present, otherwise the preset's, and
        // NPU is its inverse.
        val isNpu = if (model != null) !model.runOnCpu else !preset.runOnCpu
        val intent = Intent(context, ModelDownloadService::class.java).apply {
            action = "com.veldafen.ai.diffusion.START_DOWNLOAD"
            putExtra("model_id", preset.id)
            putExtra("model_name", preset.name)
            putExtra("file_url", downloadUrl)
            // The service is told to unpack the file only when the URL ends in ".zip".
            putExtra("is_zip", downloadUrl.endsWith(".zip"))
            putExtra("is_npu", isNpu)
            putExtra("model_type", "sd")
        }
        // Asks for notification permission before starting the foreground service.
        PromptUtils.requestNotificationPermission(context)
        context.startForegroundService(intent)
    }

    /**
     * The delay is passed on to the delete helper together with the preset id.
     */
    fun deleteImageModel(preset: DiffusionModelPreset, animationDelayMs: Long = 280L) {
        val modelId = preset.id
            viewModelScope.launch {
                deleteImageModelAsync(preset, animationDelayMs, modelId)
            }
    }

    fun fetchModels() {
        viewModelScope.launch {
            fetchModelsAsync()
        }
    }

    fun clearSelection() {
        _uiState.update { it.copy(selectedModelPath = null) }
    }

    /**
     * The path is saved in SharedPreferences so fetchModelsAsync can restore it after a restart.
     */
    fun selectModel(localPath: String) {
        context.getSharedPreferences("model_preferences", Context.MODE_PRIVATE)
            .edit()
            .putString("last_selected_model_path", localPath)
            .apply()
        _uiState.update { it.copy(selectedModelPath = localPath) }
    }

    fun downloadModel(modelInfo: ModelInfo) {
        val tier = subscriptionRepository.currentTier.value
        // Cloud models, whether flagged or carrying a "cloud:" id, do not count toward the install
        // limit.
        val allImportedModels = _uiState.value.localModels.filterNot {
            it.isCloudModel || it.id.startsWith("cloud:")
        }
        val alreadyInstalled = allImportedModels.any { it.id == modelInfo.id }
        // Reinstalling a model that is already installed is never blocked, and nothing is blocked
        // until the entitlement has resolved.
        if (
            subscriptionRepository.isEntitlementResolved.value &&
            !alreadyInstalled &&
            !tier.canInstallMoreModels(allImportedModels.size)
        ) {
            showDownloadLimitDialog()
            return
        }
        val currentState = _uiState.value.downloadStates[modelInfo.id]
        // A second tap while the same id is still in progress does nothing.
        if (currentState is DownloadState.InProgress) return
        repository.downloadModel(modelInfo)
    }

    fun cancelDownload(modelInfo: ModelInfo) = repository.cancelDownload(modelInfo.id)

    fun showDownloadLimitDialog() {
        _uiState.update { it.copy(showDownloadLimitDialog = true) }
    }

    fun hideDownloadLimitDialog() {
        _uiState.update { it.copy(showDownloadLimitDialog = false) }
    }

    fun hideTrimExcessModelsSheet() {
        _uiState.update { it.copy(showTrimExcessModelsSheet = false) }
    }

    fun trimExcessModels(keepModelIds: Set<String>) {
        viewModelScope.launch {
            trimExcessModelsAsync(keepModelIds)
        }
    }

    /**
     * Deletes the model under its own id and under any matching catalog id, so both sets of stored
     * settings can be removed.
     */
    fun deleteModel(modelInfo: ModelInfo, animationDelayMs: Long = 280L) {
            val localPath = modelInfo.localPath
            // Models stored under the hub directory are never matched against the bundled catalog.
            val catalogModelId = if (localPath != null && (localPath.contains("/hub/") || localPath.contains("${File.separator}hub${File.separator}"))) {
                null
            } else {
                // The catalog may match on the GGUF file name, on the model id, or on the last
                // part of the local path, and the first catalog entry matching any of them is
                // used.
                val fileName = localPath?.substringAfterLast('/')
                PredefinedModelCatalog.models.firstOrNull {
                    it.filename.equals(modelInfo.ggufFileName, ignoreCase = true) ||
                        it.id.equals(modelInfo.id, ignoreCase = true) ||
                        it.filename.equals(fileName, ignoreCase = true)
                }?.id
            }
            // The set holds one id when the catalog id is missing or the same as the model id.
            val modelIds = listOfNotNull(modelInfo.id, catalogModelId).toSet()
            viewModelScope.launch {
                deleteModelAsync(modelInfo, animationDelayMs, modelIds)
            }
    }

    fun clearOperationMessage() {
        _uiState.update { it.copy(operationMessage = null) }
    }

    fun clearToastMessage() = clearOperationMessage()

    /**
     * Does nothing.
     */
    fun onChatNavigationHandled() {}

    fun editModelSettings(modelId: String) {
        viewModelScope.launch {
            editModelSettingsAsync(modelId, reset = false)
        }
    }

    fun resetModelSettings(modelId: String) {
        viewModelScope.launch {
            editModelSettingsAsync(modelId, reset = true)
        }
    }

    /**
     * Models that already have metadata are filtered out before the helper runs, so existing
     * entries are kept.
     */
    fun seedMetadata(models: List<ModelInfo>) {
        if (models.isEmpty()) return
        // MutableStateFlow.update may run its lambda more than once when writes compete, so the
        // helper should not depend on running exactly once.
        _uiState.update { state ->
            val newEntries = SuspendCaseLambda(models.filterNot { it.id in state.modelMetadata }, emptyList<ModelInfo>(), this, null, 7)
                .invokeSuspend(Result.success(Unit)) as Map<String, ModelMetadata>
            state.copy(
                modelMetadata = state.modelMetadata + newEntries
            )
        }
    }

    /**
     * A model whose metadata is loading or resolved is never fetched again; marking it as loading
     * before the launch stops a second call from starting another fetch.
     */
    fun loadMetadataForModel(modelInfo: ModelInfo) {
        val currentState = _uiState.value
        val alreadyResolved = modelInfo.id in currentState.metadataResolvedIds
        val alreadyLoading = modelInfo.id in currentState.metadataLoadingIds
        if (alreadyResolved || alreadyLoading) return
        _uiState.update {
            it.copy(metadataLoadingIds = it.metadataLoadingIds + modelInfo.id)
        }
        loadMetadata(modelInfo)
    }

    fun toggleModelDetails(modelInfo: ModelInfo) {
        // Set inside the update lambda; if update retries, the last run's value is the one read
        // after it returns.
        var shouldLoadMetadata = false
        _uiState.update { state ->
            val alreadyExpanded = modelInfo.id in state.expandedModelIds
            val alreadyResolved = modelInfo.id in state.metadataResolvedIds
            val alreadyLoading = modelInfo.id in state.metadataLoadingIds
            // Metadata is fetched only when a card is being opened, not when it is collapsed.
            shouldLoadMetadata = !alreadyExpanded && !alreadyResolved && !alreadyLoading

            state.copy(
                expandedModelIds = if (alreadyExpanded) {
                    state.expandedModelIds - modelInfo.id
                } else {
                    state.expandedModelIds + modelInfo.id
                },
                metadataLoadingIds = if (shouldLoadMetadata) {
                    state.metadataLoadingIds + modelInfo.id
                } else {
                    state.metadataLoadingIds
                }
            )
        }
        if (shouldLoadMetadata) {
            loadMetadata(modelInfo)
        }
    }

    fun toggleHuggingFaceModel(model: HuggingFaceModelSummary) {
        val repoId = model.repoId
        // Read before the update, so the fetch below only runs when the card was closed and is now
        // opening.
        val expanded = repoId in _uiState.value.expandedHuggingFaceRepoIds
        _uiState.update {
            it.copy(
                expandedHuggingFaceRepoIds = if (expanded) {
                    it.expandedHuggingFaceRepoIds - repoId
                } else {
                    it.expandedHuggingFaceRepoIds + repoId
                }
            )
        }
        // Variants already cached for the repo are not fetched again.
        if (!expanded && repoId !in _uiState.value.huggingFaceVariants) {
            viewModelScope.launch {
                fetchVariantsAsync(repoId)
            }
        }
    }

    fun huggingFaceModelCardState(repoId: String): HuggingFaceModelCardUiState =
        buildHuggingFaceModelCardState(_uiState.value, repoId)

    fun modelCardState(modelId: String): ModelCardUiState =
        buildModelCardState(_uiState.value, modelId)

    /**
     * Gives one card its own flow that emits only when that card's derived state changes.
     */
    fun observeHuggingFaceModelCardState(repoId: String): Flow<HuggingFaceModelCardUiState> =
        uiState.map { buildHuggingFaceModelCardState(it, repoId) }.distinctUntilChanged()

    fun observeModelCardState(modelId: String): Flow<ModelCardUiState> =
        uiState.map { buildModelCardState(it, modelId) }.distinctUntilChanged()

    /**
     * At most three permits exist, so a fourth lookup waits until one finishes.
     */
    private suspend fun loadMetadataAsync(modelInfo: ModelInfo) {
        // A failed lookup keeps the initial metadata; the id counts as resolved either way.
        val metadata = metadataLoadSemaphore.withPermit {
            runCatching { repository.getModelMetadata(modelInfo) }.getOrNull()
        }
        // The id leaves the loading set and joins the resolved set in the same update, so the UI
        // never sees it in both.
        _uiState.update { state ->
            state.copy(
                modelMetadata = if (metadata != null) state.modelMetadata + (modelInfo.id to metadata) else state.modelMetadata,
                metadataLoadingIds = state.metadataLoadingIds - modelInfo.id,
                metadataResolvedIds = state.metadataResolvedIds + modelInfo.id
            )
        }
    }

    private suspend fun observeCloudSettingsFlow() = ModelManagerObserver(this, 0)()

    private suspend fun observeDownloadStatesFlow() = ModelManagerObserver(this, 1)()

    private suspend fun observeImageModelsFlow() = ModelManagerObserver(this, 2)()

    private suspend fun observeSubscriptionTierFlow() = ModelManagerObserver(this, 3)()

    private suspend fun saveSettingsAsync(settings: ModelSettingsEntity) {
        modelSettings.save(settings)
    }

    private suspend fun editModelSettingsAsync(modelId: String, reset: Boolean) {
        // Reset deletes the stored settings for the id; otherwise the settings are loaded for
        // editing.
        if (reset) deleteModelSettings(this, modelId) else updateEditingSettings(this, modelId)
    }

    private suspend fun fetchModelsAsync() {
        // A failure to read local models gives an empty list rather than failing the whole
        // refresh.
        _uiState.update { it.copy(isLoadingModels = true) }
        val downloadable = repository.getDownloadableModels()
        val local = runCatching { repository.getLocalModels() }.getOrElse { emptyList() }
        val nonCloud = local.filter { !it.isCloudModel && !it.id.startsWith("cloud:") }
        val tier = subscriptionRepository.currentTier.value
        // The trim sheet is offered only once the entitlement has resolved.
        val hasExcess = subscriptionRepository.isEntitlementResolved.value && tier.hasExcessModels(nonCloud.size)
        val savedPath = context.getSharedPreferences("model_preferences", Context.MODE_PRIVATE)
            .getString("last_selected_model_path", null)
        // A selection already in the state is kept; the saved path is only restored when one of
        // the local models still has that path.
        _uiState.update { state ->
            state.copy(
                isLoadingModels = false,
                downloadableModels = downloadable,
                localModels = local,
                selectedModelPath = state.selectedModelPath ?: savedPath?.takeIf { path -> local.any { it.localPath == path } },
                showTrimExcessModelsSheet = hasExcess
            )
        }
        // Seeds metadata for the downloadable and local lists together, and seedMetadata returns
        // early when both are empty.
        seedMetadata(downloadable + local)
    }

    /**
     * The three outcomes are an exception, with its message or generic text; a null result,
     * reported as a non-GGUF file; and a value, which also refreshes the model list.
     */
    private suspend fun importLocalModelAsync(uri: String) {
        _uiState.update { it.copy(isImportingLocalModel = true, operationMessage = null) }
        val imported = runCatching { repository.importLocalModel(uri) }
        _uiState.update {
            it.copy(
                isImportingLocalModel = false,
                operationMessage = when {
                    imported.isFailure -> imported.exceptionOrNull()?.message ?: "Could not import the model."
                    imported.getOrNull() == null -> "Only .gguf model files can be imported."
                    else -> "Model imported."
                }
            )
        }
        if (imported.getOrNull() != null) fetchModelsAsync()
    }

    /**
     * The repo id is in the loading set only while the request runs; a failure leaves the cached
     * variants as they were and sets an error message.
     */
    private suspend fun fetchVariantsAsync(repoId: String) {
        _uiState.update { it.copy(loadingHuggingFaceRepoIds = it.loadingHuggingFaceRepoIds + repoId) }
        val variants = runCatching { repository.getHuggingFaceGgufVariants(repoId) }
        _uiState.update { state ->
            state.copy(
                huggingFaceVariants = variants.getOrNull()?.let { state.huggingFaceVariants + (repoId to it) } ?: state.huggingFaceVariants,
                loadingHuggingFaceRepoIds = state.loadingHuggingFaceRepoIds - repoId,
                operationMessage = variants.exceptionOrNull()?.let { it.message ?: "Could not load the GGUF files." } ?: state.operationMessage
            )
        }
    }

    /**
     * Hands the work to ModelManagerAction, which receives viewModelScope.
     */
    private suspend fun deleteImageModelAsync(preset: DiffusionModelPreset, durationMs: Long, presetId: String) =
        ModelManagerAction(this, durationMs, preset, presetId)(viewModelScope)

    /**
     * The ids are copied into a LinkedHashSet before they are passed on, so their order is kept.
     */
    private suspend fun deleteModelAsync(model: ModelInfo, durationMs: Long, persistedIds: Set<String>) =
        ModelManagerAction(this, model, durationMs, LinkedHashSet(persistedIds))(viewModelScope)

    private suspend fun trimExcessModelsAsync(keepModelIds: Set<String>) {
        _uiState.update { it.copy(isLoadingModels = true) }
        // A model is pruned only when it is local and its id is not in keepModelIds.
        val toDelete = repository.getLocalModels().filter { info ->
            !info.isCloudModel && !info.id.startsWith("cloud:") && info.id !in keepModelIds
        }
        toDelete.forEach { repository.deleteModel(it) }
        // The list is read again after deleting, so the state reflects what was really removed; a
        // failed delete stays visible.
        val list = repository.getLocalModels()
        val localModels = list.filter { !it.isCloudModel && !it.id.startsWith("cloud:") }
        val tier = subscriptionRepository.currentTier.value
        // The sheet stays open if the count is still over the tier limit.
        val hasExcess = subscriptionRepository.isEntitlementResolved.value && tier.hasExcessModels(localModels.size)
        // A selection pointing at a deleted file is cleared; localModels keeps cloud models, while
        // the excess count leaves them out.
        if (_uiState.value.selectedModelPath in toDelete.mapNotNull { it.localPath }) {
            clearSelection()
        }
        _uiState.update { it.copy(isLoadingModels = false, localModels = list, showTrimExcessModelsSheet = hasExcess) }
    }
}
