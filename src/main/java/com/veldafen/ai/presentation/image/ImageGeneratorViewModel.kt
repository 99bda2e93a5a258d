/*
 * Drives an on-device image generation screen by keeping one immutable UI state in a StateFlow,
 * which every setter replaces through update, and by sending one-shot toast, export and upgrade
 * events through a buffered SharedFlow. Construction starts two long-running collectors: one
 * mirrors the repository gallery into state, and one watches the download service's state map to
 * rebuild the per-preset model list and select newly installed presets. Generation checks tier,
 * prompt, compatibility and download status in that order, then runs a single cancellable job that
 * calls the engine and saves the bitmap. A separate upscale path decodes or receives an input
 * bitmap, runs the local upscaler on IO, then stores and records the result. Presets are
 * downloaded by starting a foreground service with intent extras, and deleted by removing their
 * directory and rescanning the disk.
 */
package com.veldafen.ai.presentation.image

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldafen.ai.data.diffusion.model.DiffusionModel
import com.veldafen.ai.data.diffusion.model.DiffusionPreferences
import com.veldafen.ai.data.diffusion.repository.DiffusionModelRepository
import com.veldafen.ai.data.diffusion.service.ModelDownloadService
import com.veldafen.ai.data.diffusion.upscaler.LocalUpscalerManager
import com.veldafen.ai.data.local.ImageStorageManager
import com.veldafen.ai.domain.model.DiffusionModelCatalog
import com.veldafen.ai.domain.model.DiffusionModelPreset
import com.veldafen.ai.domain.model.DiffusionSampleMethod
import com.veldafen.ai.domain.model.GeneratedImage
import com.veldafen.ai.domain.model.ImageAspectRatio
import com.veldafen.ai.domain.model.SubscriptionTier
import engine.ImageEngine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.domain.ImageRepository
import app.domain.SubscriptionManager
import app.chat.prompt.PromptUtils
import java.io.File
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.max
import kotlin.random.Random

/**
 * The Context is used directly for preferences, disk scans, content resolver reads and starting
 * the download service. The engine is released both when generation is stopped and in onCleared.
 */
class ImageGeneratorViewModel(
    private val context: Context,
    internal val engine: ImageEngine,
    internal val repository: ImageRepository,
    internal val modelRepository: DiffusionModelRepository,
    internal val localUpscalerManager: LocalUpscalerManager,
    internal val imageStorageManager: ImageStorageManager,
    private val subscriptionRepository: SubscriptionManager
) : ViewModel() {

    /**
     * Exposed unchanged from the subscription manager; generateImage reads its current value to
     * decide whether generation is allowed.
     */
    val currentTier = subscriptionRepository.currentTier


    /**
     * Persists the OpenCL flag, CPU resolution, auto-upscale flag and last model id; the initial
     * UI state below is seeded from the first three.
     */
    internal val preferences = DiffusionPreferences(context)

    // ── UI State ────────────────────────────────────────────────────────────
    internal val _uiState = MutableStateFlow(ImageGeneratorUiState(
        useOpenCL = preferences.isUseOpenCL,
        cpuResolution = preferences.cpuResolution,
        autoUpscale = preferences.isAutoUpscale
    ))
    val uiState: StateFlow<ImageGeneratorUiState> = _uiState.asStateFlow()

    // ── One-shot events ─────────────────────────────────────────────────────
    internal val _events = MutableSharedFlow<ImageGeneratorEvent>(extraBufferCapacity = 64)
    /**
     * With no replay, events emitted while nothing collects are lost. The 64-slot buffer lets
     * tryEmit in the download collector succeed without suspending until that many events are
     * pending for a slow collector.
     */
    val events: SharedFlow<ImageGeneratorEvent> = _events.asSharedFlow()

    // Generation job (cancellable)
    private var currentGenJob: Job? = null

    // Ids of presets found on disk by the last scan
    @Volatile
    private var cachedDownloadedPresetIds: Set<String>? = null

    // Download keys whose success or error has already been reported
    private val handledTerminalStates = mutableSetOf<String>()

    // ── Init ─────────────────────────────────────────────────────────────────
    init {
        // Both collectors start at construction, so the gallery and model list begin filling
        // before the UI calls anything.
        loadGallery()
        observeModels()
    }

    /**
     * Collects for the ViewModel's lifetime; each emitted list replaces galleryImages whole rather
     * than merging.
     */
    private fun loadGallery() {
        viewModelScope.launch {
            repository.getAllImages()
                .onEach { images -> Log.d("ImageGeneratorVM", "Gallery loaded: ${images.size} images") }
                .collect { list ->
                    _uiState.update { it.copy(galleryImages = list) }
                }
        }
    }

    /**
     * Launches two independent coroutines, so the initial refresh and the download observer may
     * interleave their state updates.
     */
    private fun observeModels() {
        // ── Initial refresh ────────────────────────────────────────────────
        viewModelScope.launch {
            // Failures here are swallowed so the selection step below still runs against whatever
            // model list is already in state.
            try { modelRepository.ensureLoaded() } catch (e: Throwable) {}
            try { updateModelList(forceDiskCheck = true) } catch (e: Throwable) {}

            // Keep the selected preset if it is downloaded, otherwise pick the last used or the first downloaded one.
            val downloaded = _uiState.value.availableModels
                .filter { it.isDownloaded }
                .map { it.preset }

            // When nothing is downloaded, the current selection is kept even though it is not on
            // disk; generateImage then starts its download.
            if (downloaded.isNotEmpty()) {
                val needsSelection = _uiState.value.selectedPreset.id !in downloaded.map { it.id }
                if (needsSelection) {
                    val lastSelectedId = preferences.lastModelId
                    // Example: downloaded presets are A and B, and the selection is C. If
                    // lastModelId is B, B is chosen; if lastModelId is Z, A is chosen.
                    val targetPreset = downloaded.find { it.id == lastSelectedId } ?: downloaded.first()
                    selectPreset(targetPreset)
                }
            }
        }

        // ── Download state observer ────────────────────────────────────────
        viewModelScope.launch {
            // Each emission is the full map from download key to state, so every pass re-examines
            // all keys, not just the changed one.
            ModelDownloadService.downloadStates.collect { states ->
                val anySuccess = states.values.any { it is ModelDownloadService.DownloadState.Success }

                // Handle successes and errors
                val eventsToEmit = mutableListOf<ImageGeneratorEvent>()
                val downloadedModelIds = mutableListOf<String>()

                // All reads and writes of handledTerminalStates happen under its own lock.
                synchronized(handledTerminalStates) {
                    states.forEach { (id, state) ->
                        if (state is ModelDownloadService.DownloadState.Success) {
                            // A key's Success is reported once while it stays terminal, so
                            // repeated emissions of the same map do not repeat the toast or the
                            // auto-select.
                            if (id !in handledTerminalStates) {
                                handledTerminalStates.add(id)
                                // Deduplication uses the map key, but the preset to select comes
                                // from the state's own modelId.
                                downloadedModelIds.add(state.modelId)
                                eventsToEmit.add(ImageGeneratorEvent.Toast("Model installed successfully"))
                            }
                        } else if (state is ModelDownloadService.DownloadState.Error) {
                            if (id !in handledTerminalStates) {
                                handledTerminalStates.add(id)
                                eventsToEmit.add(ImageGeneratorEvent.Toast("Download failed: ${state.message}"))
                            }
                        }
                    }
                    // Clean up if a download restarts with the same key later
                    handledTerminalStates.retainAll { key ->
                        val s = states[key]
                        // Keys that leave the map or go back to a non-terminal state are
                        // forgotten. Example: key X reports Error and is toasted, then turns
                        // Downloading and is dropped; a later Success for X is reported again.
                        s is ModelDownloadService.DownloadState.Success ||
                            s is ModelDownloadService.DownloadState.Error
                    }
                }

                // Runs only when this emission recorded at least one new success.
                if (downloadedModelIds.isNotEmpty()) {
                    // This refresh runs off the main thread with these states and a fresh disk
                    // scan, and finishes before the new presets are selected.
                    withContext(Dispatchers.IO) { updateModelList(states, forceDiskCheck = true) }
                    // Auto-select newly downloaded models
                    downloadedModelIds.forEach { id ->
                        val preset = DiffusionModelCatalog.PRESETS.find { it.id == id }
                        // Ids not found in the catalog are skipped. With several new ids, each
                        // selectPreset call overwrites lastModelId, so the last id in the list
                        // ends up selected.
                        if (preset != null) selectPreset(preset)
                    }
                }

                // tryEmit never suspends; if the buffer is full while a collector is active, that
                // toast is dropped.
                eventsToEmit.forEach { event ->
                    _events.tryEmit(event)
                }

                // Runs on every emission to refresh progress. A disk rescan happens only if any
                // entry in the map is Success; otherwise the cached set is reused.
                try { updateModelList(states, anySuccess) } catch (e: Throwable) {}
            }
        }
    }

    /**
     * Builds one item per catalog preset, in catalog order, from the download map and the
     * downloaded-id set, then publishes it. If the selection is no longer downloaded, it
     * reselects. It is called both from the main dispatcher and from IO.
     */
    internal fun updateModelList(
        downloadStates: Map<String, ModelDownloadService.DownloadState> =
            ModelDownloadService.downloadStates.value,
        forceDiskCheck: Boolean = false
    ) {
        // Rebuild the disk-scan cache only when needed.
        val isDownloadedIds = if (forceDiskCheck || cachedDownloadedPresetIds == null) {
            // Each preset is checked separately, and a check that throws counts as not downloaded.
            // The resulting set is stored in the volatile cache for later unforced calls.
            DiffusionModelCatalog.PRESETS
                .filter { preset ->
                    runCatching { DiffusionModel.isModelDownloaded(context, preset.id) }
                        .getOrDefault(false)
                }
                .mapTo(HashSet()) { it.id }
                .also { cachedDownloadedPresetIds = it }
        } else {
            // Reuses the last scan, so files added or removed since then are not seen until a
            // forced check.
            cachedDownloadedPresetIds ?: emptySet()
        }

        val list = DiffusionModelCatalog.PRESETS.map { preset ->
            val isDownloaded = isDownloadedIds.contains(preset.id)
            // States are looked up by preset id, so only map entries keyed by a preset id affect
            // the list.
            val dlState = downloadStates[preset.id]
            val isDownloading = dlState is ModelDownloadService.DownloadState.Downloading ||
                                dlState is ModelDownloadService.DownloadState.Extracting
            // Extracting shows a fixed 0.99f. Success, Error, absent and any other states show 0f.
            val progress = when (dlState) {
                is ModelDownloadService.DownloadState.Downloading -> dlState.progress
                is ModelDownloadService.DownloadState.Extracting -> 0.99f
                else -> 0f
            }
            // If the compatibility check throws, runOnCpu decides: CPU presets show as compatible
            // and others do not.
            val isCompat = runCatching { DiffusionModel.isPresetCompatible(preset) }.getOrDefault(preset.runOnCpu)
            val reason = runCatching { DiffusionModel.getIncompatibilityReason(preset) }.getOrNull()
            DiffusionModelItemState(
                preset = preset,
                isDownloaded = isDownloaded,
                isDownloading = isDownloading,
                downloadProgress = progress,
                isCompatible = isCompat,
                incompatibilityReason = reason
            )
        }
        // The list is published before the selection check, so a reselect below already sees the
        // new availability.
        _uiState.update { it.copy(availableModels = list) }

        val downloaded = list.filter { it.isDownloaded }.map { it.preset }
        // Uses the same fallback as the initial refresh. If no preset is downloaded, the selection
        // is left alone.
        if (downloaded.isNotEmpty()) {
            val currentId = _uiState.value.selectedPreset.id
            val isStillValid = downloaded.any { it.id == currentId }
            if (!isStillValid) {
                val lastSelectedId = preferences.lastModelId
                val target = downloaded.find { it.id == lastSelectedId } ?: downloaded.first()
                selectPreset(target)
            }
        }
    }

    /**
     * Persists the id first, then resets steps, CFG, sampler and Karras to the preset defaults,
     * discarding any manual tweaks. Prompt, seed and aspect settings are kept.
     */
    fun selectPreset(preset: DiffusionModelPreset) {
        preferences.setLastModelId(preset.id)
        _uiState.update {
            it.copy(
                selectedPreset = preset,
                steps = preset.defaultSteps,
                cfgScale = preset.defaultCfg,
                sampleMethod = preset.defaultSampleMethod,
                karrasSchedule = preset.defaultKarras
            )
        }
    }

    fun setPrompt(prompt: String) = _uiState.update { it.copy(prompt = prompt) }
    fun setNegativePrompt(negativePrompt: String) = _uiState.update { it.copy(negativePrompt = negativePrompt) }
    /**
     * Picking a preset ratio clears any custom resolution. setCustomResolution, by contrast,
     * leaves selectedAspectRatio untouched.
     */
    fun setAspectRatio(aspectRatio: ImageAspectRatio) =
        _uiState.update { it.copy(selectedAspectRatio = aspectRatio, customResolution = null) }
    /**
     * Example clamps: steps 80 becomes 50 and 0 becomes 1; CFG is held to 1 through 15 and batch
     * count to 1 through 4.
     */
    fun setSteps(steps: Int) = _uiState.update { it.copy(steps = steps.coerceIn(1, 50)) }
    fun setCfgScale(cfgScale: Float) = _uiState.update { it.copy(cfgScale = cfgScale.coerceIn(1f, 15f)) }
    fun setBatchCount(count: Int) = _uiState.update { it.copy(batchCount = count.coerceIn(1, 4)) }
    fun setSampleMethod(method: DiffusionSampleMethod) =
        _uiState.update { it.copy(sampleMethod = method) }
    fun setKarrasSchedule(enabled: Boolean) = _uiState.update { it.copy(karrasSchedule = enabled) }
    fun setSeed(seed: Long) = _uiState.update { it.copy(seed = seed) }
    /**
     * This setter and the CPU resolution and auto-upscale setters write preferences before
     * updating state, so their values survive recreation.
     */
    fun setUseOpenCL(enabled: Boolean) {
        preferences.isUseOpenCL = enabled
        _uiState.update { it.copy(useOpenCL = enabled) }
    }
    fun setCpuResolution(resolution: Int) {
        // Snaps to one of three sizes. Example: 100 becomes 256, 300 becomes 384, 385 becomes 512,
        // and 1024 becomes 512.
        val validRes = when {
            resolution > 384 -> 512
            resolution > 256 -> 384
            else -> 256
        }
        preferences.cpuResolution = validRes
        _uiState.update { it.copy(cpuResolution = validRes) }
    }
    fun setCustomResolution(width: Int, height: Int) =
        _uiState.update { it.copy(customResolution = width to height) }
    fun setAutoUpscale(enabled: Boolean) {
        preferences.isAutoUpscale = enabled
        _uiState.update { it.copy(autoUpscale = enabled) }
    }
    fun setDenoiseStrength(strength: Float) =
        _uiState.update { it.copy(denoiseStrength = strength.coerceIn(0f, 1f)) }
    /**
     * nextLong with a bound returns a value from 0 up to 999_999_998.
     */
    fun randomizeSeed() =
        _uiState.update { it.copy(seed = Random.nextLong(999_999_999L)) }
    /**
     * The tab index is stored as given, without range checks.
     */
    fun setActiveTab(tab: Int) = _uiState.update { it.copy(activeTab = tab) }
    fun setShowAdvancedModal(show: Boolean) = _uiState.update { it.copy(showAdvancedModal = show) }
    fun setShowModelDownloaderModal(show: Boolean) = _uiState.update { it.copy(showModelDownloaderModal = show) }
    fun toggleFavoritesFilter() =
        _uiState.update { it.copy(showFavoritesOnly = !it.showFavoritesOnly) }

    /**
     * An incompatible preset only produces a toast, and the service is not started.
     */
    fun downloadModelPreset(preset: DiffusionModelPreset) {
        if (!DiffusionModel.isPresetCompatible(preset)) {
            val reason = DiffusionModel.getIncompatibilityReason(preset) ?: "Not supported on this device"
            viewModelScope.launch {
                _events.emit(ImageGeneratorEvent.Toast("Incompatible: $reason"))
            }
            return
        }
        // The repository group is matched by preset id. When there is no match, the preset's own
        // URL and runOnCpu are used.
        val group = modelRepository.getModels().find { it.id == preset.id }

        // Compute the download URL:
        // • Group models use baseUrl + "/" + fileUri.
        // • Presets without a group entry fall back to preset.downloadUrl.
        val url = if (group?.fileUri?.isNotEmpty() == true) {
            // Trailing slashes are stripped to avoid doubling. Example: a baseUrl of x/ and a
            // fileUri of f.zip give x/f.zip.
            val base = group.baseUrl.removeSuffix("/")
            "$base/${group.fileUri}"
        } else {
            preset.downloadUrl
        }

        // The NPU flag is the inverse of runOnCpu, taken from the group when one exists, otherwise
        // from the preset.
        val isNpu = group?.runOnCpu?.not() ?: !preset.runOnCpu

        // is_zip is true only when the chosen URL ends in .zip. The model type extra is fixed for
        // every preset.
        val intent = Intent(context, ModelDownloadService::class.java).apply {
            action = "com.veldafen.ai.diffusion.START_DOWNLOAD"
            putExtra("model_id", preset.id)
            putExtra("model_name", preset.name)
            putExtra("file_url", url)
            putExtra("is_zip", url.endsWith(".zip"))
            putExtra("is_npu", isNpu)
            putExtra("model_type", "sd")
        }
        // Permission is requested before the service starts; its outcome is not checked here, so
        // the service starts either way.
        PromptUtils.requestNotificationPermission(context)
        context.startForegroundService(intent)
    }

    /**
     * Runs on IO. A missing directory is skipped, and the repository refresh still runs.
     */
    fun deleteModelPreset(preset: DiffusionModelPreset) {
        viewModelScope.launch(Dispatchers.IO) {
            val dir = File(DiffusionModel.getModelsDir(context), preset.id)
            if (dir.exists()) dir.deleteRecursively()

            // Refresh the repository groups so they reflect the deletion
            modelRepository.refreshAllModels()

            // Rescan the disk for downloaded models
            withContext(Dispatchers.Main) {
                // The rescan runs on Main. If the deleted preset was selected, another downloaded
                // preset is chosen; if none remain, the selection stays.
                updateModelList(forceDiskCheck = true)
            }
        }
    }

    /**
     * Decodes in two passes, first reading bounds and then decoding a downsampled bitmap, all on
     * IO.
     */
    fun selectUpscaleImageUri(uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            // ── Downsample large images before bitmap decode ───────────────────
            runCatching {
                // The bounds-only pass reads dimensions without allocating pixels.
                val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
                val maxDim = max(opts.outWidth, opts.outHeight)
                val targetMax = 1536 // Halve the sample size until the longest side fits within 1536px
                var inSampleSize = 1
                // Example: a longest side of 4000 gives 4000 with size 1, 2000 with size 2, and
                // 1000 with size 4, so inSampleSize is 4. If bounds could not be read, maxDim is
                // not positive and size stays 1.
                while (maxDim / inSampleSize > targetMax) inSampleSize *= 2
                
                val decodeOpts = BitmapFactory.Options().apply {
                    this.inSampleSize = inSampleSize
                    inPreferredConfig = Bitmap.Config.ARGB_8888
                }
                // The stream is reopened because the first pass consumed it. A null stream or a
                // failed decode throws, which lands in onFailure.
                context.contentResolver.openInputStream(uri)?.use {
                    BitmapFactory.decodeStream(it, null, decodeOpts)
                } ?: throw IOException("Could not decode image")
            }.onSuccess { bitmap ->
                _uiState.update {
                    // A new input clears the previous result, saved path, status and error.
                    it.copy(
                        upscaleInputBitmap = bitmap,
                        upscaleResultBitmap = null,
                        upscaleResultPath = null,
                        upscaleStatus = null,
                        upscaleError = null
                    )
                }
            }.onFailure { e ->
                Log.e("ImageGeneratorVM", "Failed to decode upscale image", e)
                _uiState.update { it.copy(upscaleError = "Failed to load image: ${e.message}") }
                _events.emit(ImageGeneratorEvent.Toast("Failed to load image"))
            }
        }
    }

    /**
     * Applies the same reset as the URI path, for a bitmap that is already decoded, such as one
     * from the gallery.
     */
    fun setUpscaleInputBitmap(bitmap: Bitmap) {
        _uiState.update {
            it.copy(
                upscaleInputBitmap = bitmap,
                upscaleResultBitmap = null,
                upscaleResultPath = null,
                upscaleStatus = null,
                upscaleError = null
            )
        }
    }

    fun setUpscalerId(id: String) = _uiState.update { it.copy(selectedUpscalerId = id) }

    fun startUpscale() {
        // Without an input bitmap, this is a no-op.
        val inputBmp = _uiState.value.upscaleInputBitmap ?: return
        // isUpscaling is set before launching, so a repeat call on the same thread is rejected.
        if (_uiState.value.isUpscaling) return
        _uiState.update {
            it.copy(isUpscaling = true, upscaleStatus = "Initializing upscaler...", upscaleError = null)
        }

        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The upscaler id is read inside the coroutine, not captured at the tap.
                val upscalerId = _uiState.value.selectedUpscalerId
                val startTime = System.currentTimeMillis()
                // Each status message from the upscaler overwrites upscaleStatus for the UI.
                val resultBmp = localUpscalerManager.upscale(inputBmp, upscalerId) { status ->
                    _uiState.update { it.copy(upscaleStatus = status) }
                }
                // The duration covers only the upscale call, not the saves below.
                val durationMs = System.currentTimeMillis() - startTime
                
                // outPath is kept in state for exportUpscaledImage. Recording in the repository is
                // a separate call.
                val outPath = imageStorageManager.saveBitmap(resultBmp, "upscaled_${System.currentTimeMillis()}")
                // Ids missing from DESCRIPTORS fall back to a generic model name.
                val desc = LocalUpscalerManager.DESCRIPTORS.find { it.id == upscalerId }
                
                repository.saveGeneratedImage(
                    bitmap = resultBmp,
                    prompt = "4x Upscaled Image",
                    negativePrompt = "",
                    width = resultBmp.width,
                    height = resultBmp.height,
                    steps = 0,
                    cfgScale = 0f,
                    seed = 0L,
                    sampleMethod = "4x AI Upscale",
                    modelName = desc?.name ?: "4x AI Upscaler",
                    generationTimeMs = durationMs
                )
                
                _uiState.update { 
                    it.copy(
                        isUpscaling = false,
                        upscaleResultBitmap = resultBmp,
                        upscaleResultPath = outPath,
                        upscaleStatus = null
                    )
                }
            } catch (e: Exception) {
                Log.e("ImageGeneratorVM", "Upscaling failed", e)
                _uiState.update {
                    it.copy(isUpscaling = false, upscaleStatus = null, upscaleError = e.message ?: "Upscaling failed")
                }
                _events.emit(ImageGeneratorEvent.Toast("Upscaling failed: ${e.message ?: "Unknown error"}"))
            }
        }
    }

    /**
     * Decodes the stored file at full size, unlike the URI path. A null decode gives a failure
     * toast instead of an exception.
     */
    fun sendGalleryImageToUpscaler(image: GeneratedImage) {
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                val bmp = BitmapFactory.decodeFile(image.imagePath)
                if (bmp != null) {
                    setUpscaleInputBitmap(bmp)
                    _events.emit(ImageGeneratorEvent.Toast("Image ready for upscaling"))
                } else {
                    _events.emit(ImageGeneratorEvent.Toast("Failed to load image"))
                }
            }.onFailure {
                _events.emit(ImageGeneratorEvent.Toast("Error loading image"))
            }
        }
    }

    /**
     * Resets every upscale field, including isUpscaling, without touching any running upscale
     * coroutine.
     */
    fun clearUpscale() {
        _uiState.update { 
            it.copy(
                upscaleInputBitmap = null,
                upscaleResultBitmap = null,
                upscaleResultPath = null,
                isUpscaling = false,
                upscaleStatus = null,
                upscaleError = null
            )
        }
    }

    /**
     * Without a saved result path, this is a no-op. On success, ImageExported is emitted before
     * the toast.
     */
    fun exportUpscaledImage() {
        val path = _uiState.value.upscaleResultPath ?: return
        viewModelScope.launch(Dispatchers.IO) {
            imageStorageManager.exportToGallery(path, "Upscaled Image")
                .onSuccess { uri ->
                    _events.emit(ImageGeneratorEvent.ImageExported(uri))
                    _events.emit(ImageGeneratorEvent.Toast("Saved to Photos"))
                }
                .onFailure {
                    _events.emit(ImageGeneratorEvent.Toast("Failed to save to gallery: ${it.message}"))
                }
        }
    }

    /**
     * Cancels the job, then releases the engine, then sets the state to Idle.
     */
    fun stopGeneration() {
        currentGenJob?.cancel()
        currentGenJob = null
        engine.release()
        _uiState.update { it.copy(genState = ImageGenState.Idle) }
    }

    fun generateImage() {
        // Any tier other than FREE counts as allowed.
        val isPro = subscriptionRepository.currentTier.value != SubscriptionTier.FREE
        if (!isPro) {
            // Checks run in order. Example: a free user with an empty prompt gets only
            // ProRequired.
            viewModelScope.launch { _events.emit(ImageGeneratorEvent.ProRequired) }
            return
        }

        val state = _uiState.value
        // The trimmed prompt is used for generation and saving; state.prompt itself is not
        // changed.
        val prompt = state.prompt.trim()
        if (prompt.isBlank()) {
            viewModelScope.launch { _events.emit(ImageGeneratorEvent.Toast("Please enter a prompt")) }
            return
        }

        if (!DiffusionModel.isPresetCompatible(state.selectedPreset)) {
            val reason = DiffusionModel.getIncompatibilityReason(state.selectedPreset)
                ?: "This model is incompatible with your device's processor."
            _uiState.update { it.copy(genState = ImageGenState.Error(reason)) }
            viewModelScope.launch { _events.emit(ImageGeneratorEvent.Toast(reason)) }
            return
        }

        // A missing model starts its download and returns, so the user has to call generate again
        // once it is installed.
        if (!DiffusionModel.isModelDownloaded(context, state.selectedPreset.id)) {
            downloadModelPreset(state.selectedPreset)
            viewModelScope.launch {
                _events.emit(ImageGeneratorEvent.Toast("Downloading ${state.selectedPreset.name}..."))
            }
            return
        }

        // Any earlier job is cancelled, so only the newest run is kept in currentGenJob.
        currentGenJob?.cancel()
        currentGenJob = viewModelScope.launch {
            // The state snapshot is taken at call time, so later setter changes do not affect this
            // run.
            startGeneration(state, prompt)
        }
    }

    /**
     * Cancellation is rethrown so the coroutine ends as cancelled, without an Error state. Other
     * exceptions become an Error carrying their message.
     */
    private suspend fun startGeneration(state: ImageGeneratorUiState, prompt: String) {
        try {
            val startTime = System.currentTimeMillis()
            val bitmap = engine.generate(state, prompt)
            // generationTimeMs is evaluated with the arguments, so it covers the engine call and
            // excludes the save.
            repository.saveGeneratedImage(
                bitmap = bitmap,
                prompt = prompt,
                negativePrompt = state.negativePrompt,
                width = bitmap.width,
                height = bitmap.height,
                steps = state.steps,
                cfgScale = state.cfgScale,
                seed = state.seed,
                sampleMethod = "Stable Diffusion",
                modelName = state.selectedPreset.name,
                generationTimeMs = System.currentTimeMillis() - startTime
            )
            _uiState.update { it.copy(genState = ImageGenState.Idle) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("ImageGeneratorVM", "Generation failed", e)
            _uiState.update { it.copy(genState = ImageGenState.Error(e.message ?: "Generation failed")) }
        }
    }

    /**
     * The toast is emitted only after the repository delete returns.
     */
    fun deleteImage(id: String) {
        viewModelScope.launch {
            repository.deleteImage(id)
            _events.emit(ImageGeneratorEvent.Toast("Image deleted"))
        }
    }

    /**
     * The new value is the negation of the isFavorite on the object passed in.
     */
    fun toggleFavorite(image: GeneratedImage) {
        viewModelScope.launch {
            repository.toggleFavorite(image.id, !image.isFavorite)
        }
    }

    /**
     * Failures report localizedMessage, whereas the upscale export reports message.
     */
    fun exportImage(id: String) {
        viewModelScope.launch {
            repository.exportToGallery(id)
                .onSuccess { uri ->
                    _events.emit(ImageGeneratorEvent.ImageExported(uri))
                    _events.emit(ImageGeneratorEvent.Toast("Saved to Gallery"))
                }
                .onFailure {
                    _events.emit(ImageGeneratorEvent.Toast("Export failed: ${it.localizedMessage}"))
                }
        }
    }

    /**
     * The engine is released here, while the ViewModel cancels viewModelScope coroutines as it
     * clears.
     */
    override fun onCleared() {
        super.onCleared()
        engine.release()
    }
}
