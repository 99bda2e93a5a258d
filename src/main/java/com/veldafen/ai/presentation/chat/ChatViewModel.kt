/*
 * Runs the chat screen: one MutableStateFlow of ChatUiState holds the transcript, input,
 * attachments, model list and flags, and every public StateFlow slice is mapped from it by
 * project. A text turn goes from sendMessage or retryLastMessage into performGeneration, which
 * streams engine tokens into builders, pushes them through the throttled updateAssistantMessage
 * and, in its finally block, settles the UI state and stores the turn on appScope. Image turns
 * follow a separate path through generateImageChat and upscaleImageMessage, guarded by
 * _isGeneratingImage rather than uiState.isGenerating. Model loading is shared by loadLocalModels,
 * loadModel and ensureModelReady. Mutable fields such as activeGenerationId and the Job handles
 * let a newer request cancel or silence an older one. syncDocumentContext keeps the engine's
 * document context in step with the pending or most recent document.
 */
package com.veldafen.ai.presentation.chat

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.chat.ui.ChatConversationUiState
import app.chat.ui.ChatHeaderUiState
import app.chat.ui.exportImageToGallery
import app.chat.ui.syncAfterDelay
import app.chat.ui.ChatHistoryUiState
import app.chat.ui.toInputState
import app.chat.ui.ChatInputUiState
import app.chat.ui.ChatTranscriptGateUiState
import app.chat.ui.ChatUiState
import app.chat.ui.ConversationStateMapper
import app.chat.ui.DocumentRef
import app.chat.ui.ErrorPropertyReference
import app.chat.ui.ExcessLocalModelsProperty
import app.chat.ui.HistoryStateMapper
import app.chat.ui.IsGeneratingProperty
import app.chat.ui.IsModelLoadingInProgress
import app.chat.ui.showTrimSheet
import app.chat.ui.ToHeaderStateFunction
import app.chat.ui.TranscriptGateMapper
import app.text.SpeechChunker
import com.veldafen.ai.R
import com.veldafen.ai.data.diffusion.model.DiffusionModel
import com.veldafen.ai.data.diffusion.model.DiffusionPreferences
import com.veldafen.ai.data.diffusion.upscaler.LocalUpscalerManager
import com.veldafen.ai.data.local.ChatHistoryRepository
import com.veldafen.ai.data.local.ChatSession
import com.veldafen.ai.data.local.CloudSettingsRepository
import com.veldafen.ai.data.local.DeviceSettingsRepository
import com.veldafen.ai.data.local.DocumentAttachmentStore
import com.veldafen.ai.data.local.ImageAttachmentStore
import com.veldafen.ai.data.local.ImageStorageManager
import com.veldafen.ai.data.local.ModelSettingsEntity
import com.veldafen.ai.data.local.ModelSettingsRepository
import com.veldafen.ai.data.local.OnboardingManager
import com.veldafen.ai.data.local.PersonalityPreferences
import com.veldafen.ai.data.local.PluginRepository
import com.veldafen.ai.data.local.SavedMessagesRepository
import com.veldafen.ai.data.voice.OfflineVoiceController
import com.veldafen.ai.data.voice.SpeechDictationManager
import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.domain.model.DiffusionModelCatalog
import com.veldafen.ai.domain.model.DiffusionModelPreset
import com.veldafen.ai.domain.model.DiffusionSampleMethod
import com.veldafen.ai.domain.model.DocumentAttachment
import com.veldafen.ai.domain.model.ImageAspectRatio
import com.veldafen.ai.domain.model.ImageChatSettings
import com.veldafen.ai.domain.model.MessageRole
import com.veldafen.ai.domain.model.ModelInfo
import com.veldafen.ai.domain.model.Plugin
import engine.AiModelEngine
import engine.ImageEngine
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import app.domain.ImageRepository
import app.domain.ModelRepository
import app.domain.SubscriptionManager
import app.sync.SyncRepository
import templates.PromptTemplates

/**
 * Context is used for shared preferences, string resources and the diffusion model download
 * checks. Repositories are called from viewModelScope, Dispatchers.IO or appScope depending on
 * whether the work must outlive a screen action.
 */
class ChatViewModel(
    private val aiModelEngine: AiModelEngine,
    private val repository: ModelRepository,
    private val chatHistory: ChatHistoryRepository,
    private val savedMessages: SavedMessagesRepository,
    private val modelSettingsRepo: ModelSettingsRepository,
    private val pluginRepository: PluginRepository,
    private val imageAttachmentStore: ImageAttachmentStore,
    private val documentAttachmentStore: DocumentAttachmentStore,
    private val voiceController: OfflineVoiceController,
    internal val syncRepository: SyncRepository,
    private val cloudSettingsRepo: CloudSettingsRepository,
    private val imageEngine: ImageEngine,
    internal val generatedImageRepository: ImageRepository,
    private val localUpscalerManager: LocalUpscalerManager,
    private val imageStorageManager: ImageStorageManager,
    private val dictationManager: SpeechDictationManager,
    private val subscriptionRepository: SubscriptionManager,
    private val deviceSettingsRepo: DeviceSettingsRepository,
    private val onboardingManager: OnboardingManager,
    private val personalityPreferences: PersonalityPreferences,
    internal val context: Context,
) : ViewModel() {
    /**
     * Identifies the running text generation. updateAssistantMessage and performGeneration's
     * finally block write state only while this still matches their own id, so stopGeneration,
     * which sets it to null, silences a stopped or superseded turn at once.
     */
    private var activeGenerationId: String? = null
    /**
     * Collector of the selected model's settings; observeActiveModelSettings cancels and replaces
     * it whenever the selection changes.
     */
    private var activeModelSettingsJob: Job? = null
    /**
     * Set synchronously before the asynchronous plugin lookup, so observePersonality and
     * observePlugins see the new choice even while the lookup is still running.
     */
    private var activePluginId: String? = null
    /**
     * Path last handed to the engine as document context; together with documentContextSynced it
     * lets syncDocumentContext skip repeated requests for the same document.
     */
    private var appliedDocumentPath: String? = null
    /**
     * Path of the last model the engine initialized successfully; loadModel and selectModel skip a
     * reload when the requested path equals it.
     */
    private var currentlyLoadedModelPath: String? = null
    /**
     * Path of the load now in flight. A second loadModel call for the same path returns early; a
     * call for another path cancels this load and replaces the value.
     */
    private var currentlyLoadingModelPath: String? = null
    private var documentContextSynced = false
    private var documentImportJob: Job? = null
    private var documentSyncJob: Job? = null
    private var generationJob: Job? = null
    /**
     * Set by stopGeneration and cleared before each new generation job; the job's finally block
     * reads it to decide whether a turn that produced no reply is still stored.
     */
    private var generationStopRequested = false
    private var imageGenJob: Job? = null
    private var imageImportJob: Job? = null
    /**
     * Ensures only the first chat-list emission decides which chat opens at start-up.
     */
    private var initialChatResolved = false
    /**
     * Time of the last streamed UI update. It is shared by all generations and only compared in
     * updateAssistantMessage.
     */
    private var lastStreamingUiUpdateTime = 0L
    private var loadLocalModelsJob: Job? = null
    private var modelLoadJob: Job? = null
    /**
     * Debounced prompt warm-up; each keystroke cancels and replaces it.
     */
    private var promptPreparationJob: Job? = null
    /**
     * Plugin prompt with its placeholders filled when the plugin was chosen, so the date and time
     * in it stay those of that moment; effectiveSettings reads it.
     */
    private var renderedPluginPrompt: String? = null
    private var syncJob: Job? = null
    private var voiceInputJob: Job? = null
    /**
     * Speech state for awaitNextSpeechSegment: the chunker buffers the reply named by
     * speechMessageId, spokenLength counts how many of its characters were already fed in, and
     * speechQueue holds sentences ready to hand out.
     */
    private var speechChunker = SpeechChunker()
    private var speechMessageId: String? = null
    private var spokenLength = 0
    private val speechQueue = ArrayDeque<String>()

    /**
     * Store writes are launched here rather than in viewModelScope, so they are not cancelled with
     * a generation job or when viewModelScope is cancelled on clearing.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * The selected path starts from the value selectModel saves under the same preferences file
     * and key; loadLocalModels later keeps it only if that model still exists.
     */
    internal val _uiState = MutableStateFlow(
        ChatUiState(
            selectedModelPath = context.getSharedPreferences("model_preferences", Context.MODE_PRIVATE)
                .getString("last_selected_model_path", null)
        )
    )
    val uiState: StateFlow<ChatUiState> = _uiState.asStateFlow()

    val downloadStates = repository.downloadStates
    val hasCompletedOnboarding = onboardingManager.hasCompletedOnboarding
    val personalityPrompt = personalityPreferences.systemPrompt

    /**
     * Kept apart from uiState.isGenerating: an image run leaves the text flag false, and
     * triggerSync checks both flags.
     */
    internal val _isGeneratingImage = MutableStateFlow(false)
    val isGeneratingImage: StateFlow<Boolean> = _isGeneratingImage.asStateFlow()

    /**
     * Persists the last diffusion model id and the device-level options (OpenCL, CPU resolution,
     * auto-upscale) across launches.
     */
    private val diffusionPreferences = DiffusionPreferences(context)

    /**
     * Counter bumped by refreshDownloadedImagePresets; any change wakes the polling loop before
     * its one-second timeout.
     */
    private val imagePresetsRefresh = MutableStateFlow(0)

    /**
     * Download completion is detected by checking the disk once per second, or at once on
     * [refreshDownloadedImagePresets]. Polling stops 5 s after the last collector is gone.
     */
    val downloadedImagePresets: StateFlow<List<DiffusionModelPreset>> = flow {
        // The counter is read before the disk scan, so a bump that lands during the scan already
        // differs from requested and the wait below finishes at once, giving another scan. With no
        // bump, withTimeoutOrNull returns null after 1000 ms and the loop scans again.
        while (true) {
            val requested = imagePresetsRefresh.value
            val presets = DiffusionModelCatalog.PRESETS.filter { preset ->
                DiffusionModel.isModelDownloaded(context, preset.id)
            }
            emit(presets)
            withTimeoutOrNull(1000L) { imagePresetsRefresh.first { it != requested } }
        }
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        DiffusionModelCatalog.PRESETS.filter { preset ->
            DiffusionModel.isModelDownloaded(context, preset.id)
        }
    )

    /**
     * Start-up choice: the last used preset if its files are still on disk, else the first
     * downloaded preset, else the first catalog preset even though it is not downloaded. For
     * example, if the saved model was deleted but a second preset is downloaded, that second
     * preset is chosen; generateImageChat falls back again when the chosen one is missing.
     */
    private val _selectedImagePreset = MutableStateFlow(
        run {
            val lastSelectedId = diffusionPreferences.lastModelId
            val available = if (lastSelectedId != null && DiffusionModel.isModelDownloaded(context, lastSelectedId)) {
                DiffusionModelCatalog.PRESETS.find { it.id == lastSelectedId }
            } else {
                null
            }
            available ?: DiffusionModelCatalog.PRESETS.firstOrNull { preset ->
                DiffusionModel.isModelDownloaded(context, preset.id)
            } ?: DiffusionModelCatalog.PRESETS.first()
        }
    )
    val selectedImagePreset: StateFlow<DiffusionModelPreset> = _selectedImagePreset.asStateFlow()

    /**
     * Status line for the running image generation; replaced by each progress callback from the
     * engine and by onImageGenerationEvent.
     */
    private val _imageGenStatus = MutableStateFlow("Generating image...")
    val imageGenStatus: StateFlow<String> = _imageGenStatus.asStateFlow()

    /** An image-generation event from the chat screen: its status line shows under the messages. */
    fun onImageGenerationEvent(status: String) {
        _imageGenStatus.value = status
    }

    /**
     * Sampling fields come from the initially chosen preset, device fields from the saved
     * preferences, and the aspect ratio always starts square.
     */
    private val _imageChatSettings = MutableStateFlow(
        ImageChatSettings(
            aspectRatio = ImageAspectRatio.SQUARE,
            steps = _selectedImagePreset.value.defaultSteps,
            cfgScale = _selectedImagePreset.value.defaultCfg,
            sampleMethod = _selectedImagePreset.value.defaultSampleMethod,
            karrasSchedule = _selectedImagePreset.value.defaultKarras,
            useOpenCL = diffusionPreferences.isUseOpenCL,
            cpuResolution = diffusionPreferences.cpuResolution,
            autoUpscale = diffusionPreferences.isAutoUpscale
        )
    )
    val imageChatSettings: StateFlow<ImageChatSettings> = _imageChatSettings.asStateFlow()

    /**
     * Each screen slice below is mapped from uiState by project; the initial values only stand
     * until the first mapped emission.
     */
    val conversationState: StateFlow<ChatConversationUiState> = project(
        ConversationStateMapper.Instance,
        ChatConversationUiState(emptyList(), false, false, "", emptySet(), true, false)
    )

    val transcriptGateState: StateFlow<ChatTranscriptGateUiState> = project(
        TranscriptGateMapper(),
        ChatTranscriptGateUiState(false, false, false, "")
    )

    val inputState: StateFlow<ChatInputUiState> = project(
        ::toInputState,
        ChatInputUiState("", null, false, null, false, false, null, 0, false, false, "", emptyList())
    )

    val headerState: StateFlow<ChatHeaderUiState> = project(
        ToHeaderStateFunction,
        ChatHeaderUiState(emptyList(), null, false, emptyList(), null, false)
    )

    val historyState: StateFlow<ChatHistoryUiState> = project(
        HistoryStateMapper,
        ChatHistoryUiState(null, emptyList(), emptyList(), false)
    )

    val hasMessages: StateFlow<Boolean> = project({ state -> state.chatMessages.isNotEmpty() }, false)

    val scrollTrigger: StateFlow<Int> = project({ state -> state.scrollTrigger }, 0)

    val isGenerating: StateFlow<Boolean> = project(IsGeneratingProperty as (ChatUiState) -> Boolean, false)

    val currentTier = subscriptionRepository.currentTier
    val isEntitlementResolved: StateFlow<Boolean> = subscriptionRepository.isEntitlementResolved

    val errorMessage: StateFlow<String?> = project(ErrorPropertyReference.errorPropertyRef as (ChatUiState) -> String?, null)

    val voiceState = voiceController.state
    val isDictating = dictationManager.isDictating
    val dictationAudioLevel = dictationManager.audioLevel
    val isDictationAvailable: Boolean get() = dictationManager.isAvailable

    val isModelLoading: StateFlow<Boolean> = project(IsModelLoadingInProgress, false)
    val showTrimExcessModelsSheet: StateFlow<Boolean> = project(showTrimSheet, false)
    val excessLocalModels: StateFlow<List<ModelInfo>> = project(ExcessLocalModelsProperty.instance as (ChatUiState) -> List<ModelInfo>, emptyList())

    /**
     * Collectors are started first, then a full sync is requested and the local models are listed,
     * which in turn loads the selected model.
     */
    init {
        observeChats()
        observeSavedMessages()
        observePlugins()
        observeModelSources()
        observePersonality()
        observeDownloads()
        observeImagePresets()
        triggerSync(forceFullSync = true)
        loadLocalModels()
    }

    private val _upscalingMessageIds = MutableStateFlow<Set<String>>(emptySet())
    val upscalingMessageIds: StateFlow<Set<String>> = _upscalingMessageIds.asStateFlow()

    private val _upscaleStatusMap = MutableStateFlow<Map<String, String>>(emptyMap())
    val upscaleStatusMap: StateFlow<Map<String, String>> = _upscaleStatusMap.asStateFlow()

    private val _upscaleErrorMessage = MutableStateFlow<String?>(null)
    val upscaleErrorMessage: StateFlow<String?> = _upscaleErrorMessage.asStateFlow()

    /**
     * distinctUntilChanged means a slice emits only when its own mapped value changes, not on
     * every uiState update. SharingStarted.Eagerly starts the mapping immediately and keeps it
     * running for the lifetime of viewModelScope, whether or not anything collects the slice.
     */
    private fun <T> project(transform: (ChatUiState) -> T, initial: T): StateFlow<T> {
        return uiState.map(transform)
            .distinctUntilChanged()
            .stateIn(viewModelScope, SharingStarted.Eagerly, initial)
    }

    /**
     * Asks the polling flow to rescan the disk at once instead of waiting up to a second.
     */
    fun refreshDownloadedImagePresets() {
        imagePresetsRefresh.update { it + 1 }
    }

    /**
     * The choice is saved as the last model id, and the four preset-specific fields are reset to
     * the preset's defaults. Aspect ratio, seed, negative prompt, upscaler and the device options
     * keep their current values.
     */
    fun selectImagePreset(preset: DiffusionModelPreset) {
        _selectedImagePreset.value = preset
        diffusionPreferences.setLastModelId(preset.id)
        _imageChatSettings.update { current ->
            current.copy(
                steps = preset.defaultSteps,
                cfgScale = preset.defaultCfg,
                sampleMethod = preset.defaultSampleMethod,
                karrasSchedule = preset.defaultKarras
            )
        }
    }

    /**
     * A non-forced call is dropped while a listing is still running, so the many calls coming from
     * download-state emissions collapse into one. A forced call cancels the running listing and
     * invalidates the repository cache first.
     */
    fun loadLocalModels(force: Boolean = false) {
        if (!force && loadLocalModelsJob?.isActive == true) return
        loadLocalModelsJob?.cancel()
        loadLocalModelsJob = viewModelScope.launch {
            if (force) repository.invalidateLocalModelsCache()
            val models = repository.getLocalModels()
            // The saved choice stays while its file (or its cloud model) is there; otherwise the first
            // local model is chosen. The choice is loaded, so the composer opens ready.
            val selectedPath = _uiState.value.selectedModelPath
                ?.takeIf { path -> path.startsWith("cloud:") || models.any { it.localPath == path } }
                ?: models.firstOrNull()?.localPath
            // isModelsInitialized is set even when the list is empty, and selectedModelPath then
            // becomes null.
            _uiState.update { it.copy(availableModels = models, selectedModelPath = selectedPath, isModelsInitialized = true) }
            // A cloud path matches no local model, so the id is null and settings observation is
            // simply stopped.
            observeActiveModelSettings(models.firstOrNull { it.localPath == selectedPath }?.id)
            if (selectedPath != null) loadModel(selectedPath)
        }
    }

    /**
     * Each stored-settings emission is pushed to the engine only once it is initialized; before
     * that, loadModel and ensureModelReady pass settings through initialize instead.
     */
    fun observeActiveModelSettings(modelId: String?) {
        activeModelSettingsJob?.cancel()
        if (modelId == null) return
        activeModelSettingsJob = viewModelScope.launch {
            modelSettingsRepo.subscribe(modelId).collect {
                if (aiModelEngine.isInitialized()) {
                    refreshModelSettings()
                }
            }
        }
    }

    /**
     * Collects the stored chat list for the whole ViewModel lifetime; besides mirroring the list
     * into state, it closes an open chat deleted elsewhere and picks the chat shown at start-up.
     */
    private fun observeChats() {
        viewModelScope.launch {
            chatHistory.getAllChats().collect { chats ->
                // The open chat deleted elsewhere (Data controls) is closed as deleteChats closes it,
                // so nothing saves its messages again.
                val openId = _uiState.value.currentChatId
                // The open chat counts as deleted only if it was in the previous list and is
                // missing now. A new chat that has not been stored yet appears in neither list, so
                // it is not closed.
                if (_uiState.value.chats.any { it.id == openId } && chats.none { it.id == openId }) closeOpenChat()
                _uiState.update { it.copy(chats = chats) }
                // On the first emission the newest chat is reopened if it has no messages;
                // otherwise, or with no chats at all, a fresh chat id is created.
                if (!initialChatResolved) {
                    initialChatResolved = true
                    val latest = chats.firstOrNull()
                    if (latest != null && isChatEmpty(latest)) {
                        loadChatMessages(latest.id)
                    } else {
                        createNewChat()
                    }
                }
            }
        }
    }

    /**
     * Any change to the saved messages recomputes which messages of the current transcript are
     * saved.
     */
    private fun observeSavedMessages() {
        viewModelScope.launch {
            savedMessages.messages.collect {
                refreshSavedIds(_uiState.value.chatMessages)
            }
        }
    }

    /**
     * If the active plugin disappears from the plugin list, the chat drops it and its settings are
     * pushed again without it.
     */
    private fun observePlugins() {
        viewModelScope.launch {
            pluginRepository.plugins.collect { plugins ->
                val pluginID = activePluginId
                if (pluginID != null && plugins.none { it.id == pluginID }) {
                    selectPlugin(null)
                }
            }
        }
    }

    /**
     * Each change of the cloud setting forces a fresh model listing, so cloud entries appear in or
     * vanish from the model list.
     */
    private fun observeModelSources() {
        viewModelScope.launch {
            cloudSettingsRepo.isCloudEnabled.collect {
                loadLocalModels(force = true)
            }
        }
    }

    /**
     * Personality changes reach the engine only when no plugin is active.
     */
    private fun observePersonality() {
        viewModelScope.launch {
            personalityPrompt.collect {
                if (activePluginId == null) {
                    refreshModelSettings()
                }
            }
        }
    }

    /**
     * Every download-state emission requests a non-forced listing; emissions arriving while one
     * runs are ignored by loadLocalModels.
     */
    private fun observeDownloads() {
        viewModelScope.launch {
            repository.downloadStates.collect { loadLocalModels() }
        }
    }

    /**
     * Switches to the first downloaded preset when the chosen one is no longer downloaded; with
     * nothing downloaded the choice is left as it is.
     */
    private fun observeImagePresets() {
        viewModelScope.launch {
            downloadedImagePresets.collect { presets ->
                if (presets.isNotEmpty() && presets.none { it.id == _selectedImagePreset.value.id }) {
                    selectImagePreset(presets.first())
                }
            }
        }
    }

    /**
     * Loads the engine for a path and reports readiness through isModelReady and errorMessage. A
     * repeated call for the path already loading is ignored, while a call for another path cancels
     * the running load.
     */
    fun loadModel(path: String) {
        if (currentlyLoadingModelPath == path && modelLoadJob?.isActive == true) return
        modelLoadJob?.cancel()
        currentlyLoadingModelPath = path
        modelLoadJob = viewModelScope.launch {
            try {
                // The projector of the model at this path comes with it; a model without one takes no images.
                _uiState.update { state ->
                    state.copy(visionProjectorPath = state.availableModels.find { it.localPath == path }?.mmprojLocalPath)
                }
                // Already loaded: only the flags are set, and the engine is not initialized again.
                if (aiModelEngine.isInitialized() && currentlyLoadedModelPath == path) {
                    _uiState.update { it.copy(isModelReady = true, errorMessage = null) }
                    return@launch
                }

                // isModelReady stays false for the whole load, so sendMessage and retryLastMessage
                // refuse to start a turn meanwhile.
                _uiState.update { it.copy(isModelReady = false, errorMessage = null) }

                val modelSettings = _uiState.value.availableModels.find { it.localPath == path }?.let { model ->
                    modelSettingsRepo.get(model.id)
                }

                // On failure the error message is shown, isModelReady stays false and
                // currentlyLoadedModelPath keeps its previous value.
                aiModelEngine.initialize(path, effectiveSettings(modelSettings))
                    .onSuccess {
                        currentlyLoadedModelPath = path
                        _uiState.update { state -> state.copy(isModelReady = true) }
                    }
                    .onFailure { error ->
                        _uiState.update { state -> state.copy(errorMessage = error.message) }
                    }
            } finally {
                // The field is cleared only if no newer load has replaced it, so a cancelled old
                // load cannot wipe the path of the load that superseded it.
                if (currentlyLoadingModelPath == path) {
                    currentlyLoadingModelPath = null
                }
            }
        }
    }

    /**
     * The choice is saved even when nothing else changes. It returns early only when the same path
     * is already selected, ready and loaded.
     */
    fun selectModel(path: String) {
        val previousPath = _uiState.value.selectedModelPath
        context.getSharedPreferences("model_preferences", Context.MODE_PRIVATE)
            .edit()
            .putString("last_selected_model_path", path)
            .apply()

        if (path == previousPath &&
            _uiState.value.isModelReady &&
            currentlyLoadedModelPath == path
        ) {
            return
        }
        // The warm-up prepared for the old model is dropped, and so is the pending image, because
        // image input depends on the projector path that loadModel sets for the new model.
        cancelPromptPreparation()
        discardPendingImage()
        viewModelScope.launch {
            _uiState.update { state -> state.copy(selectedModelPath = path) }
            observeActiveModelSettings(_uiState.value.availableModels.firstOrNull { it.localPath == path }?.id)
            loadModel(path)
        }
    }

    /**
     * Passing null removes the plugin. The rendered prompt and active plugin are set after the
     * repository lookup, and only then are settings pushed to the engine.
     */
    fun selectPlugin(pluginId: String?) {
        activePluginId = pluginId
        viewModelScope.launch {
            val plugin = pluginId?.let { pluginRepository.get(it) }
            renderedPluginPrompt = renderPrompt(plugin)
            _uiState.update { it.copy(activePlugin = plugin) }
            refreshModelSettings()
        }
    }

    /** The plugin sheet's remove: the chat goes on without a plugin. */
    fun removePlugin() = selectPlugin(null)

    /**
     * Restores the plugin stored with a chat; a null chat id or a chat without a plugin clears it.
     */
    fun adoptChatPlugin(chatId: String?) {
        viewModelScope.launch {
            val pluginId = chatId?.let { chatHistory.getChat(it)?.pluginId }
            activePluginId = pluginId
            val plugin = pluginId?.let { pluginRepository.get(it) }
            renderedPluginPrompt = renderPrompt(plugin)
            _uiState.update { it.copy(activePlugin = plugin) }
            refreshModelSettings()
        }
    }

    /**
     * Gives the screen a new chat id without storing anything; performGeneration or
     * generateImageChat creates the stored chat on the first message. Private mode and the
     * selected model are kept.
     */
    fun createNewChat() {
        val id = UUID.randomUUID().toString()
        activePluginId = null
        renderedPluginPrompt = null
        _uiState.update {
            it.copy(
                chatMessages = emptyList(),
                inputText = "",
                pendingImagePath = null,
                isImportingImage = false,
                pendingDocument = null,
                isImportingDocument = false,
                isDocumentContextPreparing = false,
                isDocumentContextSynced = false,
                contextTokenCount = 0,
                hasImageContext = false,
                isGenerating = false,
                isThinking = false,
                thinkingProcess = "",
                errorMessage = null,
                currentChatId = id,
                activePlugin = null,
            )
        }
        // With no pending document and the synced flag cleared, the engine's document context is
        // reset to none.
        syncDocumentContext()
        // Settings are pushed again only once a model is ready, which puts the personality prompt
        // back in place of a removed plugin prompt.
        if (_uiState.value.isModelReady) {
            cancelPromptPreparation()
            refreshModelSettings()
        }
    }

    /**
     * Generation is stopped before saving so the stored transcript lacks the empty reply
     * placeholder that stopGeneration removes. saveCurrentMessages takes its snapshot
     * synchronously, before createNewChat resets the state.
     */
    fun newChat() {
        stopGeneration()
        cancelPromptPreparation()
        discardPendingImage()
        discardPendingDocument()
        dismissChatHistory()
        saveCurrentMessages()
        createNewChat()
    }

    /**
     * Same order as newChat; selecting the open chat is a no-op.
     */
    fun switchToChat(chatId: String) {
        if (chatId == _uiState.value.currentChatId) return
        stopGeneration()
        cancelPromptPreparation()
        discardPendingImage()
        discardPendingDocument()
        dismissChatHistory()
        saveCurrentMessages()
        loadChatMessages(chatId)
    }

    /**
     * The stored chat is left untouched; with currentChatId null, the next send creates a new chat
     * id.
     */
    fun clearMessages() {
        cancelPromptPreparation()
        // This clears the transcript and its context flags, keeping the selected model and the
        // ready flag.
        _uiState.update {
            it.copy(
                chatMessages = emptyList(),
                isDocumentContextSynced = false,
                hasImageContext = false,
                contextTokenCount = 0,
                currentChatId = null,
            )
        }
        syncDocumentContext()
    }

    /**
     * The flags are derived from the loaded messages: any message with a document makes
     * resolveDocument use the newest one, and any image blocks prompt warm-up.
     */
    fun loadChatMessages(chatId: String) {
        viewModelScope.launch {
            val messages = chatHistory.getMessages(chatId)
            _uiState.update {
                it.copy(
                    currentChatId = chatId,
                    chatMessages = messages,
                    inputText = "",
                    isDocumentContextSynced = messages.any { m -> m.documentPath != null },
                    hasImageContext = messages.any { m -> m.imagePath != null },
                )
            }
            adoptChatPlugin(chatId)
            syncDocumentContext()
        }
    }

    /**
     * Does nothing when no chat id has been assigned yet.
     */
    fun markCurrentChatAsVoice() {
        val chatId = _uiState.value.currentChatId ?: return
        viewModelScope.launch {
            chatHistory.setChatVoice(chatId, true)
        }
    }

    /**
     * The path is captured before the state is cleared, then that file is deleted on the IO
     * dispatcher. The import job is cancelled first so its result is not applied afterwards.
     */
    fun discardPendingImage() {
        imageImportJob?.cancel()
        imageImportJob = null
        val discardedImage = _uiState.value.pendingImagePath
        _uiState.update { it.copy(pendingImagePath = null, isImportingImage = false) }
        viewModelScope.launch(Dispatchers.IO) {
            imageAttachmentStore.delete(discardedImage)
        }
    }

    /**
     * Same order as discardPendingImage, except that the document file is kept when a message
     * already refers to it.
     */
    private fun discardPendingDocument() {
        documentImportJob?.cancel()
        documentImportJob = null
        val discardedDocument = _uiState.value.pendingDocument
        _uiState.update { it.copy(pendingDocument = null, isImportingDocument = false) }
        if (discardedDocument != null) {
            // Keep the file when a message in the transcript still references it
            val isPersisted = _uiState.value.chatMessages.any {
                it.documentPath == discardedDocument.textPath
            }
            if (!isPersisted) {
                viewModelScope.launch(Dispatchers.IO) {
                    documentAttachmentStore.delete(discardedDocument.textPath)
                }
            }
        }
    }

    /**
     * Warm-up is skipped while an image is pending, so it is scheduled again once the image is
     * removed.
     */
    fun removePendingImage() {
        discardPendingImage()
        schedulePromptPreparation(_uiState.value.inputText)
    }

    /**
     * The document context is re-synced because resolveDocument may now fall back to a document
     * from the transcript, or to none.
     */
    fun removePendingDocument() {
        discardPendingDocument()
        syncDocumentContext()
        schedulePromptPreparation(_uiState.value.inputText)
    }

    /**
     * Each call restarts the 3 s delay because triggerSync cancels the previous sync job; two
     * turns ending 1 s apart give a single sync about 3 s after the second.
     */
    fun autoSync() {
        triggerSync(delayMs = 3_000L)
    }

    /**
     * Skipped entirely while a text or image generation runs; both generation paths also cancel
     * any pending sync when they start.
     */
    fun triggerSync(forceFullSync: Boolean = false, delayMs: Long = 0L) {
        if (_uiState.value.isGenerating || _isGeneratingImage.value) return
        syncJob?.cancel()
        syncJob = viewModelScope.launch(Dispatchers.IO) { syncAfterDelay(delayMs, forceFullSync) }
    }

    /**
     * Blank input with an attachment is replaced by a default prompt: an image alone sends
     * DEFAULT_IMAGE_PROMPT, and the image check comes first when both attachments are pending.
     * Blank input without an attachment, a running turn, a model that is not ready or a document
     * still importing stops the send.
     */
    fun sendMessage() {
        val state = _uiState.value
        if (state.isChatLoading) return
        val input = state.inputText.trim().ifEmpty {
            when {
                state.pendingImagePath != null -> DEFAULT_IMAGE_PROMPT
                state.pendingDocument != null -> DEFAULT_DOCUMENT_PROMPT
                else -> ""
            }
        }
        if (input.isEmpty()) return
        if (state.isGenerating || !state.isModelReady || state.isImportingDocument) return

        cancelPromptPreparation()

        performGeneration(
            input,
            state.chatMessages,
            imagePath = state.pendingImagePath,
            document = state.pendingDocument,
        )
    }

    /**
     * The text goes through the input field first because sendMessage reads it from state.
     */
    fun sendSuggestedPrompt(text: String) {
        if (!_uiState.value.isGenerating && text.isNotBlank()) {
            onInputChanged(text)
            sendMessage()
        }
    }

    /**
     * For example, a transcript of user1, reply1, user2, reply2 drops reply2 and regenerates for
     * user2 with user1 and reply1 as history. user2 is passed as lastUserMessage, so it is neither
     * added again nor stored again. A transcript holding only replies becomes empty and nothing
     * runs.
     */
    fun retryLastMessage() {
        if (_uiState.value.isGenerating || !_uiState.value.isModelReady) return
        cancelPromptPreparation()
        val msgs = _uiState.value.chatMessages.toMutableList()
        // Drop trailing assistant replies so the last user message is regenerated
        while (msgs.isNotEmpty() && msgs.last().role == MessageRole.ASSISTANT) {
            msgs.removeAt(msgs.lastIndex)
        }
        if (msgs.isNotEmpty()) {
            val last = msgs.last()
            _uiState.update { it.copy(chatMessages = msgs) }
            performGeneration(last.content, msgs.dropLast(1), last, last.imagePath)
        }
    }

    /**
     * Entering private mode stops and stores the regular chat, then clears the screen. Leaving
     * drops the private transcript unsaved and reopens the newest stored chat, or a new one when
     * none exists. Any active plugin is cleared either way.
     */
    fun togglePrivateChat() {
        val wasPrivateChat = _uiState.value.isPrivateChat
        cancelPromptPreparation()
        activePluginId = null
        renderedPluginPrompt = null
        if (!wasPrivateChat) {
            stopGeneration()
            saveCurrentMessages()
            _uiState.update {
                it.copy(
                    chatMessages = emptyList(),
                    inputText = "",
                    pendingImagePath = null,
                    pendingDocument = null,
                    isDocumentContextSynced = false,
                    hasImageContext = false,
                    isGenerating = false,
                    isThinking = false,
                    thinkingProcess = "",
                    errorMessage = null,
                    currentChatId = null,
                    activePlugin = null,
                    isPrivateChat = true,
                )
            }
        } else {
            _uiState.update {
                it.copy(
                    chatMessages = emptyList(),
                    inputText = "",
                    pendingImagePath = null,
                    pendingDocument = null,
                    isDocumentContextSynced = false,
                    hasImageContext = false,
                    isGenerating = false,
                    isThinking = false,
                    thinkingProcess = "",
                    errorMessage = null,
                    currentChatId = null,
                    activePlugin = null,
                    isPrivateChat = false,
                )
            }
            // currentChatId was just set to null, so switchToChat does not treat this chat as
            // already open.
            val latestRegularChat = _uiState.value.chats.firstOrNull()
            if (latestRegularChat != null) {
                switchToChat(latestRegularChat.id)
            } else {
                createNewChat()
            }
        }
        syncDocumentContext()
    }

    /**
     * Starts one text turn; callers check readiness, and retryLastMessage passes the existing user
     * message as lastUserMessage.
     */
    private fun performGeneration(
        input: String,
        previousMessages: List<ChatMessage>,
        lastUserMessage: ChatMessage? = null,
        imagePath: String? = null,
        document: DocumentAttachment? = null,
    ) {
        // The pending sync and any earlier generation are cancelled; the fresh generation id makes
        // the old job's callbacks and finally block ignore state.
        syncJob?.cancel()
        generationJob?.cancel()
        val generationId = UUID.randomUUID().toString()
        activeGenerationId = generationId
        val chatId = _uiState.value.currentChatId ?: UUID.randomUUID().toString().also { newId ->
            _uiState.update { it.copy(currentChatId = newId) }
        }
        // Captured at the start, so toggling private mode during the turn does not change whether
        // this turn is stored.
        val isPrivateTurn = _uiState.value.isPrivateChat

        val userMessage = lastUserMessage ?: ChatMessage(
            id = UUID.randomUUID().toString(),
            role = MessageRole.USER,
            content = input,
            imagePath = imagePath,
            documentPath = document?.textPath,
            documentName = document?.name,
        )
        val messages = previousMessages + userMessage

        // Only a new message is written here, at once; the title is the first 60 characters with
        // newlines turned into spaces, so a first line "Plan a trip" and a second line "to the
        // coast" give "Plan a trip to the coast".
        if (!_uiState.value.isPrivateChat && lastUserMessage == null) {
            val title = input.take(60).replace("\n", " ").trim().ifEmpty { "New Chat" }
            val timestamp = userMessage.timestamp
            appScope.launch {
                if (chatHistory.getChat(chatId) == null) {
                    chatHistory.createChat(chatId, title, timestamp, _uiState.value.activePlugin?.id)
                }
                chatHistory.addMessage(chatId, userMessage, timestamp)
            }
        }

        val assistantMessageId = UUID.randomUUID().toString()
        val contentBuilder = StringBuilder()
        val thinkingBuilder = StringBuilder()
        var assistantMessage: ChatMessage? = null
        var generationError: String? = null
        var promptTokens = 0

        // The empty reply placeholder is appended for the typing indicator. For a retry, the
        // transcript was already trimmed by the caller, and the input and pending attachments are
        // kept instead of cleared. Bumping scrollTrigger scrolls the list to the new turn.
        _uiState.update {
            val baseMessages = if (lastUserMessage != null) it.chatMessages else it.chatMessages + userMessage
            it.copy(
                chatMessages = baseMessages + ChatMessage(
                    id = assistantMessageId,
                    role = MessageRole.ASSISTANT,
                    content = "",
                ),
                inputText = if (lastUserMessage != null) it.inputText else "",
                pendingImagePath = if (lastUserMessage != null) it.pendingImagePath else null,
                isImportingImage = false,
                pendingDocument = if (lastUserMessage != null) it.pendingDocument else null,
                isImportingDocument = false,
                isDocumentContextSynced = it.isDocumentContextSynced || userMessage.documentPath != null,
                hasImageContext = it.hasImageContext || userMessage.imagePath != null,
                isGenerating = true,
                isThinking = false,
                thinkingProcess = "",
                errorMessage = null,
                scrollTrigger = it.scrollTrigger + 1,
            )
        }
        // Reset before launching, so a stop from an earlier turn does not block storing this one.
        generationStopRequested = false
        generationJob = viewModelScope.launch {
            try {
                // If no model can be made ready, the job ends here; the finally block then removes
                // the empty placeholder.
                if (!ensureModelReady()) return@launch
                val onToken = { token: String ->
                    contentBuilder.append(token)
                    updateAssistantMessage(
                        generationId, chatId, assistantMessageId,
                        { contentBuilder.toString() }, { thinkingBuilder.toString() }
                    )
                }
                // A conversation with images goes through the vision projector, which a model without one lacks.
                val imagePathsByMessageId = messages.mapNotNull { m -> m.imagePath?.let { m.id to it } }.toMap()
                (if (imagePathsByMessageId.isNotEmpty()) runCatching {
                    // A missing projector throws inside runCatching, so its message becomes
                    // generationError and is shown once the turn ends.
                    val projectorPath = _uiState.value.visionProjectorPath?.takeIf { it.isNotBlank() }
                        ?: error(context.getString(R.string.chat_model_no_vision))
                    aiModelEngine.generateWithImages(messages, imagePathsByMessageId, projectorPath).collect { onToken(it) }
                } else aiModelEngine.generate(
                    messages = messages,
                    onToken = onToken,
                    onThinking = { token ->
                        thinkingBuilder.append(token)
                        updateAssistantMessage(
                            generationId, chatId, assistantMessageId,
                            { contentBuilder.toString() }, { thinkingBuilder.toString() }
                        )
                    },
                    onPromptTokens = { tokens -> promptTokens = tokens },
                )).onFailure { error ->
                    if (error !is CancellationException) generationError = error.message
                }
                // The forced update bypasses the throttle, so the last tokens appear even if they
                // arrived within the 48 ms window.
                updateAssistantMessage(
                    generationId, chatId, assistantMessageId,
                    { contentBuilder.toString() }, { thinkingBuilder.toString() }, force = true
                )
                // A failed turn that produced nothing has no reply to show or store.
                if (contentBuilder.isNotEmpty() || thinkingBuilder.isNotEmpty()) assistantMessage = ChatMessage(
                    id = assistantMessageId,
                    role = MessageRole.ASSISTANT,
                    content = contentBuilder.toString(),
                    thinkingContent = thinkingBuilder.toString().ifEmpty { null },
                )
            } finally {
                // Only the turn still active resets the flags; after stopGeneration or a newer
                // turn this block leaves the state alone. contextTokenCount comes from
                // onPromptTokens, which only the text-only branch receives, so image turns set it
                // to 0.
                if (activeGenerationId == generationId) {
                    activeGenerationId = null
                    _uiState.update {
                        it.copy(
                            // The empty placeholder of a turn that produced nothing goes, or its typing dots stay.
                            chatMessages = if (assistantMessage == null) it.chatMessages.filterNot { m -> m.id == assistantMessageId } else it.chatMessages,
                            isGenerating = false,
                            isThinking = false,
                            contextTokenCount = promptTokens,
                            errorMessage = generationError,
                        )
                    }
                }
                val finishedMessage = assistantMessage
                // Private turns are never stored. Otherwise the turn is stored when a reply
                // exists, or when nothing was produced but the user did not stop it. For example,
                // stopping before the first token stores nothing more, although a new user message
                // was already written when the turn started.
                if (!isPrivateTurn && (finishedMessage != null || !generationStopRequested)) {
                    appScope.launch {
                        persistGeneratedTurnDirect(chatId, userMessage, lastUserMessage, input, finishedMessage)
                    }
                }
            }
        }
    }

    /**
     * Completes storage of a finished turn. A retry without a reply stores nothing. For a new
     * message, the chat is created together with its user message if it does not exist yet.
     */
    suspend fun persistGeneratedTurnDirect(
        chatId: String?,
        userMessage: ChatMessage,
        lastUserMessage: ChatMessage?,
        input: String,
        assistantMessage: ChatMessage?,
    ) {
        if (chatId == null) return
        if (assistantMessage == null && lastUserMessage != null) return

        if (lastUserMessage == null) {
            val title = input.take(60).replace("\n", " ").trim().ifEmpty { "New Chat" }
            // A chat that already exists received its user message when the turn started
            if (chatHistory.getChat(chatId) == null) {
                chatHistory.createChat(chatId, title, userMessage.timestamp, _uiState.value.activePlugin?.id)
                chatHistory.addMessage(chatId, userMessage, userMessage.timestamp)
            }
            // The count is taken before the reply is added, so the first turn sees 1 and gets the
            // title. If the first turn failed without a reply, the second turn sees 2 and its
            // input replaces the title; after a successful first turn, the next turn sees 3 and
            // the title is kept. The in-memory chat list is updated too, so the new title shows
            // before the repository emits.
            if (chatHistory.getMessageCount(chatId) <= 2) {
                chatHistory.updateTitle(chatId, title)
                _uiState.update { state ->
                    state.copy(
                        chats = state.chats.map { session ->
                            if (session.id == chatId) session.copy(title = title) else session
                        }
                    )
                }
            }
        }

        if (assistantMessage != null) {
            chatHistory.addMessage(chatId, assistantMessage, System.currentTimeMillis())
        }

        // Touching the chat moves its update time to now, after the reply was added; autoSync then
        // requests a delayed sync.
        chatHistory.touchChat(chatId, System.currentTimeMillis())

        autoSync()
    }

    /**
     * Writes streamed text into the placeholder with the given id, at most once every 48 ms unless
     * forced. The suppliers are called only after the throttle passes, so tokens in between cost
     * no string building. For example, with tokens at 0, 20 and 50 ms after a quiet period, only
     * the calls at 0 and 50 ms update the UI; the 20 ms text arrives with the 50 ms update. Calls
     * from an inactive generation are dropped.
     */
    fun updateAssistantMessage(
        generationId: String,
        targetChatId: String,
        assistantMessageId: String,
        contentSupplier: () -> String,
        thinkingSupplier: () -> String,
        force: Boolean = false,
    ) {
        if (activeGenerationId != generationId) return
        val now = System.currentTimeMillis()
        if (!force && now - lastStreamingUiUpdateTime < STREAMING_UI_UPDATE_INTERVAL_MS) return
        lastStreamingUiUpdateTime = now
        val content = contentSupplier()
        val thinking = thinkingSupplier()
        // When the user has switched to another chat, the state is left as is; the text stays in
        // the builders and is stored when the turn ends.
        _uiState.update { state ->
            if (state.currentChatId != targetChatId) {
                state
            } else {
                state.copy(
                    chatMessages = state.chatMessages.map { message ->
                        if (message.id == assistantMessageId) {
                            message.copy(content = content, thinkingContent = thinking.ifEmpty { null })
                        } else {
                            message
                        }
                    },
                    thinkingProcess = thinking,
                )
            }
        }
    }

    /**
     * Returns at once if no text turn is running.
     */
    suspend fun awaitGenerationIdle() {
        uiState.map { it.isGenerating }.first { !it }
    }

    /**
     * The next sentence of the latest reply for the voice conversation, waiting for it to stream
     * in; null once the reply has ended and all of it has been handed out.
     */
    suspend fun awaitNextSpeechSegment(): String? {
        // Loops until a sentence is ready or the reply has ended.
        while (speechQueue.isEmpty()) {
            // Waits until the turn ends, a different reply becomes the latest message, or the
            // tracked reply has grown beyond spokenLength. A last message that is not from the
            // assistant counts as no reply.
            val state = uiState.first {
                val latest = latestReply(it)
                !it.isGenerating || latest?.id != speechMessageId || (latest != null && latest.content.length > spokenLength)
            }
            val reply = latestReply(state)
            // A new reply starts the sentence splitting over.
            if (reply?.id != speechMessageId) {
                speechMessageId = reply?.id
                spokenLength = 0
                speechChunker = SpeechChunker()
            }
            val content = reply?.content.orEmpty()
            // Only the new characters are fed to the chunker; for example, with spokenLength 12
            // and content 30 characters long, characters 12 to 29 are appended.
            if (content.length > spokenLength) speechChunker.buffer.append(content, spokenLength, content.length)
            spokenLength = content.length
            // Whether the turn has ended is passed along, so the chunker can also hand out a
            // trailing piece that has no sentence end.
            speechQueue += speechChunker.drainSentences(!state.isGenerating)
            // Returns null only when the turn has ended and nothing is queued.
            if (!state.isGenerating && speechQueue.isEmpty()) return null
        }
        return speechQueue.removeFirst()
    }

    private fun latestReply(state: ChatUiState): ChatMessage? =
        state.chatMessages.lastOrNull()?.takeIf { it.role == MessageRole.ASSISTANT }

    /**
     * Also stops any image run. The id is cleared before cancelling, so token callbacks still in
     * flight and the job's finally block no longer write state.
     */
    fun stopGeneration() {
        stopImageGeneration()
        activeGenerationId = null
        generationStopRequested = true
        generationJob?.cancel()
        generationJob = null
        _uiState.update {
            val messages = it.chatMessages.toMutableList()
            // Only an untouched placeholder is removed; a reply with partial text, thinking or an
            // attachment stays in the transcript.
            if (messages.isNotEmpty() &&
                messages.last().role == MessageRole.ASSISTANT &&
                messages.last().content.isEmpty() &&
                messages.last().thinkingContent.isNullOrEmpty() &&
                messages.last().imagePath.isNullOrEmpty() &&
                messages.last().documentPath.isNullOrEmpty()
            ) {
                messages.removeAt(messages.lastIndex)
            }
            it.copy(
                chatMessages = messages,
                isGenerating = false,
                isThinking = false,
                thinkingProcess = "",
            )
        }
    }

    /**
     * Upscales one image message and appends the result as a new assistant message after it; the
     * original image stays. A message already being upscaled is ignored.
     */
    fun upscaleImageMessage(message: ChatMessage, isAutomatic: Boolean = false, chatId: String? = null, isPrivate: Boolean? = null) {
        val imagePath = message.imagePath ?: return
        if (message.id in _upscalingMessageIds.value) return
        val startState = _uiState.value
        // Without an explicit chat id the owner is the current chat, and only if the message is in
        // its transcript; with no owner the result is neither shown nor stored.
        val ownerChatId = chatId ?: startState.currentChatId?.takeIf { startState.chatMessages.any { it.id == message.id } }
        // Captured at the start, so the storage decision does not follow a later switch into or
        // out of private mode.
        val ownerIsPrivate = isPrivate ?: startState.isPrivateChat
        viewModelScope.launch(Dispatchers.IO) {
            _upscalingMessageIds.update { it + message.id }
            try {
                // When no upscaler was chosen, the default id upscaler_realistic is used.
                val upscalerId = _imageChatSettings.value.upscalerId ?: "upscaler_realistic"
                localUpscalerManager.enqueueUpscaleJob(
                    imagePath = imagePath,
                    upscalerId = upscalerId,
                    imageEngine = imageEngine,
                    onProgressMsg = { status ->
                        _upscaleStatusMap.update { it + (message.id to status) }
                    }
                ).onSuccess { newPath ->
                    val upscaledMessage = ChatMessage(
                        id = UUID.randomUUID().toString(),
                        role = MessageRole.ASSISTANT,
                        content = "",
                        imagePath = newPath,
                    )
                    // The result is shown only if the owner chat is still open; it is stored for
                    // any non-private owner even when the user has moved to another chat.
                    _uiState.update {
                        if (ownerChatId != null && it.currentChatId == ownerChatId) it.copy(chatMessages = it.chatMessages + upscaledMessage) else it
                    }
                    if (ownerChatId != null && !ownerIsPrivate) {
                        chatHistory.addMessage(ownerChatId, upscaledMessage, upscaledMessage.timestamp)
                    }
                }.onFailure { e ->
                    if (!isAutomatic) {
                        _upscaleErrorMessage.value = e.message
                    }
                }
            } finally {
                // Both the busy mark and the status text are removed whether the job succeeded or
                // failed.
                _upscalingMessageIds.update { it - message.id }
                _upscaleStatusMap.update { it - message.id }
            }
        }
    }

    fun upscaleImageByPath(imagePath: String) {
        // Matches by exact path or by file name alone, so "/a/x.png" also finds a message holding
        // "/b/x.png"; the first match in the transcript wins.
        val msg = _uiState.value.chatMessages.find {
            it.imagePath == imagePath ||
                (it.imagePath != null && File(it.imagePath).name == File(imagePath).name)
        }
        if (msg != null) {
            upscaleImageMessage(msg)
        }
    }

    fun exportGeneratedImage(path: String) {
        viewModelScope.launch(Dispatchers.IO) {
            exportImageToGallery(this@ChatViewModel, path)
        }
    }

    /**
     * Runs one image turn. Blank prompts, or a run already in progress, are ignored. When the
     * chosen preset is not downloaded, the first downloaded one is selected instead, and with none
     * downloaded nothing changes.
     */
    fun generateImageChat(promptText: String) {
        val prompt = promptText.trim()
        if (prompt.isBlank() || _isGeneratingImage.value) return

        var preset = _selectedImagePreset.value
        if (!DiffusionModel.isModelDownloaded(context, preset.id)) {
            val fallback = DiffusionModelCatalog.PRESETS.firstOrNull {
                DiffusionModel.isModelDownloaded(context, it.id)
            } ?: return
            selectImagePreset(fallback)
            preset = fallback
        }

        // The settings are read once here, so edits made during the run do not affect it.
        val settings = _imageChatSettings.value
        val userMessage = ChatMessage(
            id = UUID.randomUUID().toString(),
            role = MessageRole.USER,
            content = prompt,
            timestamp = System.currentTimeMillis(),
        )
        val baseMessages = _uiState.value.chatMessages.toMutableList()
        baseMessages.add(userMessage)
        val assistantMsgId = UUID.randomUUID().toString()

        // The user message is shown at once; the image flag, not isGenerating, marks the run as
        // busy.
        _uiState.update {
            it.copy(
                chatMessages = baseMessages,
                inputText = "",
                isGenerating = false,
            )
        }
        syncJob?.cancel()

        _isGeneratingImage.value = true
        _imageGenStatus.value = "Starting diffusion..."

        val chatId = _uiState.value.currentChatId ?: UUID.randomUUID().toString().also { newId ->
            _uiState.update { it.copy(currentChatId = newId) }
        }

        val isPrivateImageChat = _uiState.value.isPrivateChat
        if (!isPrivateImageChat) {
            // Non-private runs create the stored chat if needed, titled from the prompt or "Image
            // Chat", and store the user message at once.
            val title = prompt.take(60).replace("\n", " ").trim().ifEmpty { "Image Chat" }
            val createdAt = userMessage.timestamp
            appScope.launch {
                if (chatHistory.getChat(chatId) == null) {
                    chatHistory.createChat(chatId, title, createdAt, _uiState.value.activePlugin?.id)
                }
                chatHistory.addMessage(chatId, userMessage, createdAt)
            }
        }

        imageGenJob?.cancel()
        imageGenJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                imageEngine.generate(
                    modelId = preset.id,
                    prompt = prompt,
                    settings = settings,
                    onProgress = { status ->
                        _imageGenStatus.value = status
                    }
                ).onSuccess { generatedPath ->
                    val assistantMessage = ChatMessage(
                        id = assistantMsgId,
                        role = MessageRole.ASSISTANT,
                        content = "",
                        imagePath = generatedPath,
                    )
                    // The image is shown only if the same chat is still open, but it is stored for
                    // that chat regardless.
                    _uiState.update { state ->
                        if (state.currentChatId == chatId) {
                            state.copy(chatMessages = state.chatMessages + assistantMessage)
                        } else {
                            state
                        }
                    }
                    if (!isPrivateImageChat) {
                        chatHistory.addMessage(chatId, assistantMessage, System.currentTimeMillis())
                        chatHistory.touchChat(chatId, System.currentTimeMillis())
                    }
                    // Auto-upscale passes the owning chat and privacy explicitly, because by then
                    // the user may have opened a different chat.
                    if (settings.autoUpscale) {
                        upscaleImageMessage(assistantMessage, isAutomatic = true, chatId = chatId, isPrivate = isPrivateImageChat)
                    }
                }.onFailure { error ->
                    if (error !is CancellationException) {
                        _uiState.update { it.copy(errorMessage = error.message) }
                    }
                }
            } finally {
                // The image flag is cleared before autoSync, because triggerSync does nothing
                // while it is still set.
                _isGeneratingImage.value = false
            }
            autoSync()
        }
    }

    /**
     * The flag is cleared at once rather than waiting for the job's finally block.
     */
    fun stopImageGeneration() {
        imageGenJob?.cancel()
        _isGeneratingImage.value = false
        _uiState.update { it.copy(isGenerating = false) }
    }

    /**
     * Every edit reschedules the prompt warm-up, which is debounced.
     */
    fun onInputChanged(text: String) {
        _uiState.update { it.copy(inputText = text) }
        schedulePromptPreparation(text)
    }

    /**
     * Images need the projector path set by loadModel; without one the user sees the no-vision
     * message and nothing is imported.
     */
    fun attachImage(uriString: String) {
        val visionProjectorPath = _uiState.value.visionProjectorPath
        if (visionProjectorPath == null || visionProjectorPath.isBlank()) {
            _uiState.update { it.copy(errorMessage = context.getString(R.string.chat_model_no_vision)) }
            return
        }

        cancelPromptPreparation()
        imageImportJob?.cancel()
        // The previous pending image is deleted only after the new one has been copied; if the
        // import fails, the old image stays attached.
        val existingImage = _uiState.value.pendingImagePath
        _uiState.update { it.copy(isImportingImage = true, errorMessage = null) }
        imageImportJob = viewModelScope.launch {
            withContext(Dispatchers.IO) { imageAttachmentStore.importImage(uriString) }
                .onSuccess { copiedPath ->
                    _uiState.update {
                        it.copy(
                            pendingImagePath = copiedPath,
                            isImportingImage = false,
                        )
                    }
                    schedulePromptPreparation(_uiState.value.inputText)
                    withContext(Dispatchers.IO) { imageAttachmentStore.delete(existingImage) }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isImportingImage = false,
                            errorMessage = error.message,
                        )
                    }
                }
        }
    }

    /**
     * Works like attachImage without the projector check. The previous document file is deleted
     * only after the new import succeeds.
     */
    fun attachDocument(uriString: String) {
        cancelPromptPreparation()
        documentImportJob?.cancel()
        val previousDocument = _uiState.value.pendingDocument
        _uiState.update { it.copy(isImportingDocument = true, errorMessage = null) }
        documentImportJob = viewModelScope.launch {
            withContext(Dispatchers.IO) { documentAttachmentStore.importDocument(uriString) }
                .onSuccess { metadata ->
                    _uiState.update { it.copy(pendingDocument = metadata, isImportingDocument = false) }
                    // The sync marks the context as preparing, which blocks the warm-up scheduled
                    // next; the sync schedules it again when it finishes.
                    syncDocumentContext()
                    schedulePromptPreparation(_uiState.value.inputText)
                    if (previousDocument != null) {
                        withContext(Dispatchers.IO) { documentAttachmentStore.delete(previousDocument.textPath) }
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isImportingDocument = false,
                            errorMessage = error.message,
                        )
                    }
                }
        }
    }

    fun clearError() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    fun clearUpscaleError() {
        _upscaleErrorMessage.value = null
    }

    /**
     * The prompt is stored trimmed and pushed to the engine only when no plugin is active.
     */
    fun updateAssistantPersonality(prompt: String) {
        val trimmed = prompt.trim()
        personalityPreferences.updateSystemPrompt(trimmed)
        viewModelScope.launch {
            if (activePluginId == null) {
                refreshModelSettings()
            }
        }
    }

    fun completeOnboarding() {
        onboardingManager.completeOnboarding()
    }

    /**
     * Deletes every local model whose id is not in the keep set, then forces a new listing, which
     * re-selects a model if the selection was deleted.
     */
    fun trimExcessModels(keepModelIds: Set<String>) {
        viewModelScope.launch {
            _uiState.value.availableModels
                .filter { it.localPath != null && it.id !in keepModelIds }
                .forEach { repository.deleteModel(it) }
            _uiState.update { it.copy(excessLocalModels = emptyList()) }
            loadLocalModels(force = true)
        }
    }

    fun downloadModel(modelInfo: ModelInfo) {
        repository.downloadModel(modelInfo)
    }

    /**
     * The open chat is closed synchronously first, so when the deletion reaches observeChats the
     * current id is already null and it is not closed twice.
     */
    fun deleteChats(chatIds: Collection<String>) {
        cancelPromptPreparation()
        val currentChatId = _uiState.value.currentChatId
        if (currentChatId != null && currentChatId in chatIds) closeOpenChat()
        viewModelScope.launch {
            chatHistory.deleteChats(chatIds)
            // Documents used only by the deleted chats are pruned; the one still attached to the input stays.
            val keepPaths = chatHistory.getReferencedDocumentPaths() + listOfNotNull(_uiState.value.pendingDocument?.textPath)
            documentAttachmentStore.pruneOrphans(keepPaths)
            autoSync()
        }
    }

    /**
     * Nothing is saved here, because the chat is being deleted.
     */
    private fun closeOpenChat() {
        stopGeneration()
        _uiState.update {
            it.copy(
                chatMessages = emptyList(),
                inputText = "",
                isDocumentContextSynced = false,
                hasImageContext = false,
                currentChatId = null,
            )
        }
        syncDocumentContext()
    }

    /**
     * Blank titles are ignored; the new title reaches the screen through the chat-list flow.
     */
    fun renameChat(chatId: String, title: String) {
        val trimmed = title.trim()
        if (trimmed.isEmpty()) return
        viewModelScope.launch {
            chatHistory.updateTitle(chatId, trimmed)
        }
    }

    fun setChatPinned(chatId: String, isPinned: Boolean) {
        viewModelScope.launch {
            chatHistory.setPinned(chatId, isPinned)
        }
    }

    fun dismissChatHistory() {
        _uiState.update { it.copy(showChatHistory = false) }
    }

    fun toggleChatHistory() {
        _uiState.update { it.copy(showChatHistory = !it.showChatHistory) }
    }

    fun setImageAspectRatio(ratio: ImageAspectRatio) {
        _imageChatSettings.update { it.copy(aspectRatio = ratio) }
    }

    /**
     * Clamped to 1..50, so 80 becomes 50.
     */
    fun setImageSteps(steps: Int) {
        _imageChatSettings.update { it.copy(steps = steps.coerceIn(1, 50)) }
    }

    /**
     * Clamped to 1..15.
     */
    fun setImageCfgScale(cfg: Float) {
        _imageChatSettings.update { it.copy(cfgScale = cfg.coerceIn(1f, 15f)) }
    }

    fun setImageUpscalerId(id: String) {
        _imageChatSettings.update { it.copy(upscalerId = id) }
    }

    fun setImageNegativePrompt(neg: String) {
        _imageChatSettings.update { it.copy(negativePrompt = neg) }
    }

    fun setImageSeed(seed: Long) {
        _imageChatSettings.update { it.copy(seed = seed) }
    }

    fun setImageSampleMethod(method: DiffusionSampleMethod) {
        _imageChatSettings.update { it.copy(sampleMethod = method) }
    }

    fun setImageKarrasSchedule(karras: Boolean) {
        _imageChatSettings.update { it.copy(karrasSchedule = karras) }
    }

    /**
     * Clamped to 0..1.
     */
    fun setImageDenoiseStrength(strength: Float) {
        _imageChatSettings.update { it.copy(denoiseStrength = strength.coerceIn(0f, 1f)) }
    }

    /**
     * This setter and the next two also persist their value; the other image setters change only
     * the in-memory settings.
     */
    fun setImageUseOpenCL(enabled: Boolean) {
        diffusionPreferences.isUseOpenCL = enabled
        _imageChatSettings.update { it.copy(useOpenCL = enabled) }
    }

    fun setImageCpuResolution(resolution: Int) {
        diffusionPreferences.cpuResolution = resolution
        _imageChatSettings.update { it.copy(cpuResolution = resolution) }
    }

    fun setImageAutoUpscale(enabled: Boolean) {
        diffusionPreferences.isAutoUpscale = enabled
        _imageChatSettings.update { it.copy(autoUpscale = enabled) }
    }

    /**
     * Rebuilds the settings from the current preset and the saved device options. autoUpscale is
     * not passed, so it takes ImageChatSettings' default rather than the saved preference.
     */
    fun resetImageSettingsToDefaults() {
        val currentModel = _selectedImagePreset.value
        _imageChatSettings.value = ImageChatSettings(
            aspectRatio = ImageAspectRatio.SQUARE,
            negativePrompt = "",
            steps = currentModel.defaultSteps,
            cfgScale = currentModel.defaultCfg,
            seed = -1L,
            sampleMethod = currentModel.defaultSampleMethod,
            karrasSchedule = currentModel.defaultKarras,
            denoiseStrength = 0.75f,
            useOpenCL = diffusionPreferences.isUseOpenCL,
            upscalerId = "upscaler_realistic",
            cpuResolution = diffusionPreferences.cpuResolution,
        )
    }

    fun isVoiceModelInstalled(): Boolean = voiceController.isVoiceReady()

    /**
     * True when either the state flag or the generation id shows a text turn in progress.
     */
    fun isGeneratingNow(): Boolean = _uiState.value.isGenerating || activeGenerationId != null

    /**
     * Defaults to true when the preference was never set.
     */
    fun isShowGenerationStatsEnabled(): Boolean =
        context.getSharedPreferences("appearance", Context.MODE_PRIVATE).getBoolean("show_generation_stats", true)

    fun refreshSavedIds(messages: List<ChatMessage>) {
        viewModelScope.launch {
            // Replaces the saved-id set with the ids among the given messages that are saved.
            _uiState.update { it.copy(savedMessageIds = savedMessages.savedIds(messages)) }
        }
    }

    /**
     * Flips the saved state of one message and then recomputes the saved ids for the transcript.
     */
    fun toggleSaveMessage(message: ChatMessage) {
        viewModelScope.launch {
            if (savedMessages.isSaved(message.id)) {
                savedMessages.unsaveMessage(message.id)
            } else {
                savedMessages.saveMessage(message)
            }
            refreshSavedIds(_uiState.value.chatMessages)
        }
    }

    fun cancelDictation() {
        dictationManager.cancelDictation()
    }

    /**
     * A running turn is stopped first. Dictation starts from the current input text, and its
     * partial results flow through onInputChanged.
     */
    fun startDictation() {
        if (_uiState.value.isGenerating) {
            stopGeneration()
        }
        dictationManager.startDictation(
            _uiState.value.inputText,
            { text -> onInputChanged(text) },
            { message -> _uiState.update { it.copy(errorMessage = message) } },
        )
    }

    /**
     * A blank result leaves the input unchanged.
     */
    fun stopDictation() {
        viewModelScope.launch {
            val text = dictationManager.stopDictation()
            if (text.isNotBlank()) {
                onInputChanged(text)
            }
        }
    }

    /**
     * Like stopDictation, but the recognized text is sent at once.
     */
    fun sendDictation() {
        viewModelScope.launch {
            val text = dictationManager.stopDictation()
            if (text.isNotBlank()) {
                onInputChanged(text)
                sendMessage()
            }
        }
    }

    fun startOrStopVoiceInput() {
        if (isDictating.value) {
            stopDictation()
            return
        }
        startDictation()
    }

    fun cancelPromptPreparation() {
        promptPreparationJob?.cancel()
        promptPreparationJob = null
    }

    /**
     * Warms the engine with the transcript plus the typed text, 120 ms after the last edit. Each
     * call cancels the previous one, so typing "h" and then "hi" 50 ms apart sends only "hi". It
     * is skipped while a turn runs, the model is not ready, an image is pending or in the context,
     * or a document is importing or preparing.
     */
    fun schedulePromptPreparation(text: String) {
        cancelPromptPreparation()
        val state = _uiState.value
        val prompt = text.trim()
        if (prompt.isNotEmpty() &&
            !state.isGenerating &&
            state.isModelReady &&
            state.pendingImagePath == null &&
            !state.hasImageContext &&
            !state.isImportingDocument &&
            !state.isDocumentContextPreparing
        ) {
            // The warm-up message always uses the same fixed id, so it is never confused with a
            // real transcript message.
            val preparedMessage = ChatMessage(
                id = PREPARED_USER_MESSAGE_ID,
                role = MessageRole.USER,
                content = prompt,
            )
            val messages = state.chatMessages + preparedMessage
            promptPreparationJob = viewModelScope.launch {
                delay(PROMPT_PREPARATION_DEBOUNCE_MS)
                aiModelEngine.preparePrompt(messages)
            }
        }
    }

    /**
     * Reads the selection when the coroutine runs and pushes the combined model, personality and
     * plugin settings to the engine.
     */
    fun refreshModelSettings() {
        viewModelScope.launch {
            val state = _uiState.value
            val selected = state.availableModels.find { it.localPath == state.selectedModelPath }
            val modelSettings = selected?.let { modelSettingsRepo.get(it.id) }
            aiModelEngine.updateSettings(effectiveSettings(modelSettings))
        }
    }

    /**
     * Fills the plugin prompt's placeholders: date uses the pattern "MMM d, yyyy", time uses
     * 24-hour "HH:mm", both in the default locale. Any other name takes the plugin's parameter
     * default, and names without one are left as written. Returns null when there is no plugin or
     * it has no prompt.
     */
    fun renderPrompt(plugin: Plugin?): String? {
        if (plugin == null || !plugin.hasPrompt) return null
        val timestamp = System.currentTimeMillis()
        val date = SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(timestamp)
        val time = SimpleDateFormat("HH:mm", Locale.getDefault()).format(timestamp)
        val parameters = plugin.parameterDefaults
        return PromptTemplates.PLACEHOLDER_REGEX.replace(plugin.systemPrompt) { match ->
            when (val key = match.groupValues[1]) {
                "date" -> date
                "time" -> time
                else -> parameters[key] ?: match.value
            }
        }.trim()
    }

    /**
     * Layers the settings: the stored model settings, or a blank entity for the selected model id;
     * then the personality prompt, which, when blank, also turns off any custom prompt stored for
     * the model; then the active plugin. Plugin sampling values override only where set, so a
     * plugin with no temperature keeps the model's temperature, and its rendered prompt replaces
     * the system prompt.
     */
    fun effectiveSettings(settings: ModelSettingsEntity?): ModelSettingsEntity {
        val trimmedPersonalityPrompt = personalityPreferences.systemPrompt.value.trim()
        val selectedModelPath = _uiState.value.selectedModelPath
        val activeModelId = selectedModelPath?.let { path ->
            _uiState.value.availableModels.find { it.localPath == path }?.id
        } ?: settings?.modelId.orEmpty()
        val baseSettings = settings ?: ModelSettingsEntity(modelId = activeModelId)
        val assistantSettings = if (trimmedPersonalityPrompt.isNotBlank()) {
            baseSettings.copy(
                customPromptEnabled = true,
                systemPrompt = trimmedPersonalityPrompt,
            )
        } else {
            baseSettings.copy(
                customPromptEnabled = false,
                systemPrompt = null,
            )
        }
        val plugin = _uiState.value.activePlugin ?: return assistantSettings
        val resolvedSystemPrompt = renderedPluginPrompt?.takeIf { plugin.hasPrompt }
        return assistantSettings.copy(
            temperature = plugin.temperature ?: assistantSettings.temperature,
            topP = plugin.topP ?: assistantSettings.topP,
            topK = plugin.topK ?: assistantSettings.topK,
            repeatPenalty = plugin.repeatPenalty ?: assistantSettings.repeatPenalty,
            customPromptEnabled = resolvedSystemPrompt != null || assistantSettings.customPromptEnabled,
            systemPrompt = resolvedSystemPrompt ?: assistantSettings.systemPrompt,
        )
    }

    /**
     * Waits for a running listing and load, then initializes the selected model itself if the
     * engine is still not ready. It returns false when no model is selected or initialization
     * fails; no error message is set here.
     */
    suspend fun ensureModelReady(): Boolean {
        loadLocalModelsJob?.let { job ->
            if (job.isActive) job.join()
        }
        modelLoadJob?.let { job ->
            if (job.isActive) job.join()
        }
        if (aiModelEngine.isInitialized()) return true

        val selectedModelPath = _uiState.value.selectedModelPath ?: return false

        val selectedEntity = _uiState.value.availableModels.find { it.localPath == selectedModelPath }
        val baseSettings = selectedEntity?.let { model -> modelSettingsRepo.get(model.id) }
        val result = aiModelEngine.initialize(selectedModelPath, effectiveSettings(baseSettings))
        if (result.isFailure) return false
        currentlyLoadedModelPath = selectedModelPath
        _uiState.update { it.copy(isModelReady = true) }
        return true
    }

    // Rough token estimate: words count one token per four characters, other symbols one each
    fun estimateTokenCount(text: String): Int {
        // Worked example: "Hello, world!" counts Hello as (5 + 3) / 4 = 2, the comma as 1, world
        // as 2 and the exclamation mark as 1, giving 6. Empty text gives 0, while whitespace-only
        // text gives 1.
        if (text.isEmpty()) return 0
        var index = 0
        var tokens = 0
        while (index < text.length) {
            val ch = text[index]
            if (ch.isWhitespace()) {
                index++
                continue
            }
            if (ch.isLetterOrDigit()) {
                var end = index
                while (end < text.length && text[end].isLetterOrDigit()) {
                    end++
                }
                tokens += max(1, (end - index + 3) / 4)
                index = end
                continue
            }
            index++
            tokens++
        }
        return max(1, tokens)
    }

    /**
     * A chat counts as empty when its stored message count is zero.
     */
    fun isChatEmpty(chat: ChatSession): Boolean = chat.messageCount == 0

    /**
     * The pending document wins. Otherwise, when document context is marked synced, the newest
     * message carrying a document is used, named "document" if it has no name.
     */
    private fun resolveDocument(state: ChatUiState): DocumentRef? {
        val pending = state.pendingDocument
        if (pending != null) {
            return DocumentRef(pending.name, pending.textPath)
        }
        if (!state.isDocumentContextSynced) return null
        val messages = state.chatMessages
        for (index in messages.indices.reversed()) {
            val documentPath = messages[index].documentPath
            if (documentPath != null) {
                return DocumentRef(messages[index].documentName ?: "document", documentPath)
            }
        }
        return null
    }

    /**
     * Skipped when a sync has already been requested for the same path, including no document at
     * all. The flags are set before launching so repeated calls are deduplicated. If the engine
     * reports the context as not ready, the flags are reset and the next call tries again. Warm-up
     * is scheduled afterwards, since it is skipped while the context is preparing.
     */
    fun syncDocumentContext(knownText: String? = null) {
        val document = resolveDocument(_uiState.value)
        if (documentContextSynced && document?.path == appliedDocumentPath) return
        documentContextSynced = true
        appliedDocumentPath = document?.path
        documentSyncJob?.cancel()
        _uiState.update { it.copy(isDocumentContextPreparing = document != null) }
        documentSyncJob = viewModelScope.launch {
            val ready = withContext(Dispatchers.IO) {
                aiModelEngine.setDocumentContext(document?.path, document?.name, knownText)
            }
            if (!ready) {
                documentContextSynced = false
                appliedDocumentPath = null
            }
            _uiState.update { it.copy(isDocumentContextPreparing = false) }
            schedulePromptPreparation(_uiState.value.inputText)
        }
    }

    /**
     * Forces the current document to be sent to the engine again; does nothing when no document is
     * pending, applied or in the transcript.
     */
    fun reapplyDocumentContext() {
        val state = _uiState.value
        if (appliedDocumentPath == null && state.pendingDocument == null && !state.isDocumentContextSynced) return
        documentContextSynced = false
        appliedDocumentPath = null
        syncDocumentContext()
    }

    /**
     * The state is captured before launching, so callers may reset it right after; the stored
     * chat's whole message list is replaced with this snapshot. Private chats, empty transcripts
     * and chats without an id are not written.
     */
    private fun saveCurrentMessages() {
        val state = _uiState.value
        val chatId = state.currentChatId
        if (chatId != null && state.chatMessages.isNotEmpty() && !state.isPrivateChat) {
            appScope.launch {
                chatHistory.replaceMessages(chatId, state.chatMessages, System.currentTimeMillis())
            }
        }
    }

    /**
     * Pending attachment files are deleted on the calling thread; the document is kept if a
     * message refers to it. The final save runs on appScope, so it is not cancelled together with
     * viewModelScope.
     */
    public override fun onCleared() {
        activeModelSettingsJob?.cancel()
        cancelPromptPreparation()
        voiceInputJob?.cancel()
        voiceController.stopListening()
        voiceController.stopSpeaking()
        imageImportJob?.cancel()
        imageAttachmentStore.delete(_uiState.value.pendingImagePath)
        documentImportJob?.cancel()
        documentSyncJob?.cancel()
        val pendingDocument = _uiState.value.pendingDocument
        if (pendingDocument != null &&
            _uiState.value.chatMessages.none { it.documentPath == pendingDocument.textPath }
        ) {
            documentAttachmentStore.delete(pendingDocument.textPath)
        }
        saveCurrentMessages()
        super.onCleared()
    }

    companion object {
        /**
         * Default prompts that sendMessage uses when only an attachment is sent.
         */
        private const val DEFAULT_DOCUMENT_PROMPT = "Summarize this document and list its key points."
        private const val DEFAULT_IMAGE_PROMPT = "Describe this image."
        private const val PREPARED_USER_MESSAGE_ID = "pango-prepared-user"
        /**
         * Debounce for prompt warm-up and minimum gap between streamed UI updates, both in
         * milliseconds.
         */
        private const val PROMPT_PREPARATION_DEBOUNCE_MS = 120L
        private const val STREAMING_UI_UPDATE_INTERVAL_MS = 48L
        private const val TAG = "ChatViewModel"
    }
}
