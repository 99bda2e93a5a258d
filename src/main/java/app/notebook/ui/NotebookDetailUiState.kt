package app.notebook.ui

import com.veldafen.ai.domain.model.Notebook
import com.veldafen.ai.domain.model.NotebookQuizData

/**
 * UI state of the notebook detail screen. [availableModels] pairs each model's path (a local file
 * or a cloud provider key) with its label.
 */
data class NotebookDetailUiState(
    val notebook: Notebook? = null,
    val isUploadingSource: Boolean = false,
    val uploadError: String? = null,
    val currentInput: String = "",
    val isGenerating: Boolean = false,
    val isLoadingModel: Boolean = false,
    val isThinking: Boolean = false,
    val thinkingContent: String = "",
    val isGeneratingQuiz: Boolean = false,
    val quizGenerationError: String? = null,
    val generationWarning: String? = null,
    val showQuizPanel: Boolean = false,
    val activeQuiz: NotebookQuizData? = null,
    val availableModels: List<Pair<String, String>> = emptyList(),
    val selectedModelPath: String? = null,
    val selectedTab: Int = 0,
    val showMultiDocLimitSheet: Boolean = false,
)
