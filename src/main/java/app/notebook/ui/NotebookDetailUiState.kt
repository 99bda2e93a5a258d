package app.notebook.ui

import com.veldafen.ai.domain.model.ModelInfo
import com.veldafen.ai.domain.model.Notebook
import com.veldafen.ai.domain.model.NotebookQuizData

/**
 * UI state of the notebook detail screen.
 */
data class NotebookDetailUiState(
    val notebook: Notebook?,
    val isUploadingSource: Boolean,
    val uploadError: String?,
    val currentInput: String,
    val isGenerating: Boolean,
    val isThinking: Boolean,
    val thinkingContent: String,
    val isGeneratingQuiz: Boolean,
    val quizGenerationError: String?,
    val activeQuiz: NotebookQuizData?,
    val availableModels: List<ModelInfo>,
    val selectedModelPath: String?,
    val activeTab: Int,
    val showMultiDocLimitSheet: Boolean,
)
