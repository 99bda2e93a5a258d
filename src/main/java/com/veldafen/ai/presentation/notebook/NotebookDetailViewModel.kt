/*
 * Drives one notebook's detail screen. Every user action changes a single NotebookDetailUiState
 * held in _uiState, while messages, notes and sources are written through NotebookRepository.
 * loadNotebook has to run first: it records activeNotebookId, and most notebook actions return
 * silently while that id is null. refreshAvailableModels fills availableModels, and loadNotebook
 * waits on that refresh before it picks a model. Chat replies and quizzes first store placeholder
 * records synchronously, then hand the real work to NotebookChatCoroutine or QuizGenerator, which
 * receive this instance.
 */
package com.veldafen.ai.presentation.notebook

import ai.AiModelEngine
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldafen.ai.data.local.CloudSettingsRepository
import com.veldafen.ai.data.local.DocumentAttachmentStore
import com.veldafen.ai.data.local.NotebookRepository
import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.domain.model.MessageRole
import com.veldafen.ai.domain.model.NotebookNote
import com.veldafen.ai.domain.model.NotebookQuizData
import com.veldafen.ai.domain.model.SubscriptionTier
import com.veldafen.ai.domain.rag.MobileRagEngine
import app.domain.ModelRepository
import app.domain.SubscriptionManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.notebook.ui.importDocument
import app.notebook.ui.NotebookChatCoroutine
import app.notebook.ui.NotebookDetailUiState
import app.notebook.ui.QuizGenerator

/**
 * Every constructor dependency except subscriptionRepository is public, so the helpers that are
 * handed this instance can reach the repositories and engines directly.
 */
class NotebookDetailViewModel(
    val notebookRepo: NotebookRepository,
    val documentStore: DocumentAttachmentStore,
    val aiModelEngine: AiModelEngine,
    val modelRepo: ModelRepository,
    val cloudSettingsRepo: CloudSettingsRepository,
    val mobileRagEngine: MobileRagEngine,
    private val subscriptionRepository: SubscriptionManager
) : ViewModel() {

    /**
     * Within this class every change goes through update with copy, so each change is an atomic
     * read-modify-write of the whole screen state.
     */
    val _uiState = MutableStateFlow(NotebookDetailUiState())
    val uiState: StateFlow<NotebookDetailUiState> = _uiState.asStateFlow()

    /**
     * Set by loadNotebook and never cleared; null means no notebook has been loaded yet.
     */
    private var activeNotebookId: String? = null
    /**
     * Holds only the chat generation job so stopGeneration can cancel it; quiz launches are not
     * stored anywhere.
     */
    private var generationJob: Job? = null
    /**
     * Replaced on every refreshAvailableModels call; loadNotebook joins the newest one so that
     * model selection sees the refreshed list.
     */
    private var refreshJob: Job? = null

    init {
        refreshAvailableModels()
    }

    fun loadNotebook(id: String) {
        activeNotebookId = id
        // This call replaces refreshJob, so the join below waits for this newer refresh rather
        // than the one started in init.
        refreshAvailableModels()
        viewModelScope.launch {
            refreshJob?.join()
            val loaded = notebookRepo.getNotebook(id)
            val lastUsed = notebookRepo.getNotebookLastModelPath(id)
            val fallback = modelRepo.getSelectedModelPath()
            // The fallback chain is: the notebook's remembered path, then the globally selected
            // model, then the first entry whose display name lacks "(Downloading)", then the first
            // entry. For example, if the remembered path is no longer listed but the global one
            // is, the global one wins. An empty list yields null, which clears any previous
            // selection.
            val validSelected = _uiState.value.availableModels.find { it.first == lastUsed }
                ?: _uiState.value.availableModels.find { it.first == fallback }
                ?: _uiState.value.availableModels.find { !it.second.contains("(Downloading)") }
                ?: _uiState.value.availableModels.firstOrNull()

            _uiState.update {
                it.copy(
                    notebook = loaded,
                    selectedModelPath = validSelected?.first
                )
            }
        }
    }

    /**
     * Public buffers that are reset at the start of each generation; they are not part of uiState,
     * so appending to them emits nothing to observers.
     */
    var currentAssistantContent = StringBuilder()
    var currentThinkingContent = StringBuilder()

    /**
     * The state changes at once, but the choice is persisted per notebook only when a notebook is
     * loaded, so without one loadNotebook's chain will not remember it.
     */
    fun selectModel(path: String) {
        _uiState.update { it.copy(selectedModelPath = path) }
        viewModelScope.launch {
            val notebookId = activeNotebookId ?: return@launch
            notebookRepo.setNotebookLastModelPath(notebookId, path)
        }
    }

    fun refreshAvailableModels() {
        refreshJob = viewModelScope.launch {
            // The repository gives each local file its cleaned display name, and lists the cloud models (a "cloud:" id,
            // which the engine sends to the cloud) with them.
            val models = modelRepo.getLocalModels()
            // Local entries are keyed by file path, and a local model without localPath is dropped
            // by mapNotNull; cloud entries are keyed by their id.
            val downloaded = models.filter { !it.isCloudModel }.mapNotNull { model -> model.localPath?.let { it to model.displayName } }
            val remote = models.filter { it.isCloudModel }.map { it.id to it.displayName }

            // Local entries come first, so a default picked from an empty selection is a local
            // file whenever one exists.
            val combined = downloaded + remote
            // An existing selection is kept even if it is no longer listed; only a null selection
            // falls back to the first entry.
            val currentSelected = _uiState.value.selectedModelPath

            _uiState.update {
                it.copy(
                    availableModels = combined,
                    selectedModelPath = currentSelected ?: combined.firstOrNull()?.first
                )
            }
        }
    }

    fun onInputChanged(input: String) {
        _uiState.update { it.copy(currentInput = input) }
    }

    fun selectTab(tab: Int) {
        _uiState.update { it.copy(selectedTab = tab) }
    }

    /**
     * On the FREE tier a notebook may hold one source. With one or more sources already present,
     * the limit sheet is shown and nothing is imported. If the notebook state has not loaded yet,
     * hasSource is false and the import proceeds.
     */
    fun addSource(uriString: String) {
        val notebookId = activeNotebookId ?: return
        val notebook = _uiState.value.notebook
        val isFree = subscriptionRepository.currentTier.value == SubscriptionTier.FREE
        val hasSource = notebook != null && notebook.sources.isNotEmpty()

        if (isFree && hasSource) {
            _uiState.update { it.copy(showMultiDocLimitSheet = true) }
            return
        }

        // The uploading flag is raised and any earlier uploadError is cleared before
        // importDocument launches; nothing in this class lowers the flag again.
        _uiState.update { it.copy(isUploadingSource = true, uploadError = null) }
        viewModelScope.launch { importDocument(uriString, notebookId) }
    }
    fun sendMessage(customPrompt: String? = null, studioActionType: String? = null, studioActionTitle: String? = null) {
        // A customPrompt is used exactly as given, while typed input is trimmed; a blank result
        // ends the call without touching any state.
        val promptText = customPrompt ?: _uiState.value.currentInput.trim()
        if (promptText.isBlank()) return
        val notebookId = activeNotebookId ?: return
        val modelPath = _uiState.value.selectedModelPath
        // With no model selected, the prompt is still recorded, followed by a fixed assistant
        // reply that points to Settings, and no generation starts.
        if (modelPath.isNullOrBlank()) {
            val errorMsg = ChatMessage(java.util.UUID.randomUUID().toString(), MessageRole.USER, promptText)
            notebookRepo.appendMessage(notebookId, errorMsg)
            _uiState.update { it.copy(currentInput = "") }
            val reply = ChatMessage(java.util.UUID.randomUUID().toString(), MessageRole.ASSISTANT, "To use Notebooks, please connect a Cloud Provider (Gemini, Claude, OpenAI, DeepSeek, Groq, or Custom) in Settings.")
            notebookRepo.appendMessage(notebookId, reply)
            return
        }

        val userMsg = ChatMessage(java.util.UUID.randomUUID().toString(), MessageRole.USER, promptText)
        notebookRepo.appendMessage(notebookId, userMsg)
        _uiState.update { it.copy(currentInput = "", isGenerating = true, isGeneratingQuiz = false, quizGenerationError = "") }

        // An empty assistant message is stored up front and passed to NotebookChatCoroutine
        // together with the user message, so the reply already has its slot right after the
        // prompt.
        val assistantMsg = ChatMessage(java.util.UUID.randomUUID().toString(), MessageRole.ASSISTANT, "")
        notebookRepo.appendMessage(notebookId, assistantMsg)

        currentAssistantContent.clear()
        currentThinkingContent.clear()

        // Reassigning generationJob does not cancel an earlier job; only the newest one can be
        // reached by stopGeneration.
        generationJob = viewModelScope.launch {
            NotebookChatCoroutine(this@NotebookDetailViewModel, notebookId, modelPath, assistantMsg, userMsg, studioActionType, studioActionTitle, promptText).run()
        }
    }

    fun stopGeneration() {
        // This cancels only the chat job, but both flags are lowered, including the quiz flag
        // whose job keeps running.
        generationJob?.cancel()
        _uiState.update { it.copy(isGenerating = false, isGeneratingQuiz = false) }
    }

    fun generateQuiz(questionCount: Int = 5, difficulty: String = "Medium", focus: String = "") {
        val notebookId = activeNotebookId ?: return
        val modelPath = _uiState.value.selectedModelPath
        if (modelPath.isNullOrBlank()) {
            // Here a missing model produces a warning in state instead of chat messages, unlike
            // sendMessage.
            _uiState.update { it.copy(generationWarning = "Please connect a Cloud Provider in Settings first.") }
            return
        }

        val noteId = java.util.UUID.randomUUID().toString()
        // For example, focus "Photosynthesis" gives "Photosynthesis Quiz", while a blank focus
        // with difficulty "Medium" gives "Interactive Quiz (Medium)".
        val defaultTitle = if (focus.isNotBlank()) "$focus Quiz" else "Interactive Quiz ($difficulty)"
        // The content "__GENERATING__" marks the note as pending; its id and the note itself are
        // handed to QuizGenerator.
        val pendingNote = NotebookNote(
            id = noteId,
            title = defaultTitle,
            content = "__GENERATING__",
            type = "quiz",
            createdAt = System.currentTimeMillis()
        )

        // The note is saved before the generator launches, so it already exists in the repository
        // while QuizGenerator runs.
        notebookRepo.addNote(notebookId, pendingNote)
        _uiState.update { it.copy(showQuizPanel = true, generationWarning = null, quizGenerationError = null) }

        viewModelScope.launch {
            QuizGenerator(this@NotebookDetailViewModel, notebookId, modelPath, noteId, focus, questionCount, difficulty, defaultTitle, pendingNote).run()
        }
    }

    fun openQuiz(quizData: NotebookQuizData) {
        _uiState.update { it.copy(activeQuiz = quizData) }
    }

    fun closeQuiz() {
        _uiState.update { it.copy(activeQuiz = null) }
    }

    fun clearChat() {
        val notebookId = activeNotebookId ?: return
        // Only stored messages are cleared; notes, sources and any running generation are left
        // untouched.
        notebookRepo.clearMessages(notebookId)
    }

    fun removeSource(sourceId: String) {
        val notebookId = activeNotebookId ?: return
        val notebook = _uiState.value.notebook ?: return
        // The source is looked up before it is removed so that its textPath is still known. If it
        // is missing from the current state, the repository is still asked to remove it, but no
        // file is deleted.
        val source = notebook.sources.find { it.id == sourceId }
        notebookRepo.removeSource(notebookId, sourceId)
        source?.let { documentStore.delete(it.textPath) }
    }

    fun executeStudioAction(action: String) {
        // An unknown action becomes the prompt itself under the title "Studio Note"; for example,
        // "Explain chapter 3" is sent as is, with that raw string as studioActionType.
        val (title, prompt) = when (action) {
            "summary" -> "Summary Overview" to "Generate a comprehensive summary of all the uploaded notebook sources, highlighting their core ideas and structures."
            "study_guide" -> "Study Guide & FAQ" to "Create a detailed Study Guide and FAQ (Frequently Asked Questions with answers) based on the uploaded material."
            "quiz" -> "Quiz & Flashcards" to "Create a 5-question multiple choice quiz and a set of flashcards to test key knowledge from all sources in this notebook."
            "briefing" -> "Executive Briefing" to "Generate an executive briefing document summarizing the critical themes, findings, and conclusions from the notebook sources."
            "takeaways" -> "Key Takeaways & Insights" to "Extract the top 5-10 key takeaways, actionable insights, and important facts across all sources in this notebook."
            else -> "Studio Note" to action
        }
        // Switch to chat view to see generating and response
        selectTab(0)
        sendMessage(customPrompt = prompt, studioActionType = action, studioActionTitle = title)
    }

    /**
     * type defaults to "note", while generateQuiz stores its notes with type "quiz".
     */
    fun saveAsNote(title: String, content: String, type: String = "note") {
        val notebookId = activeNotebookId ?: return
        val note = NotebookNote(
            id = java.util.UUID.randomUUID().toString(),
            title = title,
            content = content,
            type = type,
            createdAt = System.currentTimeMillis()
        )
        notebookRepo.addNote(notebookId, note)
    }

    fun deleteNote(noteId: String) {
        val notebookId = activeNotebookId ?: return
        notebookRepo.deleteNote(notebookId, noteId)
    }

    fun hideMultiDocLimitSheet() {
        _uiState.update { it.copy(showMultiDocLimitSheet = false) }
    }

}
