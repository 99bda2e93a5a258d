/*
 * Runs one notebook chat turn end to end. It loads the notebook and initializes the model named by
 * modelName, gathers source texts and retrieved context on the IO dispatcher, then streams the
 * model's reply into the notebook's last stored message one chunk at a time. The reply builds up
 * in the view model's shared currentAssistantContent buffer, which this code appends to but never
 * clears. When a studio action type is given, the finished reply is also saved as a note. Failures
 * replace the reply with text chosen from the exception, and the finally block clears the
 * generating and loading flags on every exit.
 */
package app.notebook.ui

import android.util.Log
import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.domain.model.MessageRole
import com.veldafen.ai.domain.model.NotebookNote
import com.veldafen.ai.presentation.notebook.NotebookDetailViewModel
import java.io.IOException
import java.net.UnknownHostException
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

class NotebookChatCoroutine(
    private val viewModel: NotebookDetailViewModel,
    private val notebookId: String,
    private val modelName: String,
    private val assistantMessage: ChatMessage,
    private val userMessage: ChatMessage,
    private val studioActionType: String?,
    private val title: String?,
    private val promptText: String?
) {
    suspend fun run() {
        val viewModel = this.viewModel
        val notebookId = this.notebookId
        val modelName = this.modelName
        val assistantMessage = this.assistantMessage
        val userMessage = this.userMessage
        val studioActionType = this.studioActionType
        val title = this.title
        val promptText = this.promptText
        try {
            val notebook = viewModel.notebookRepo.getNotebook(notebookId)
            // A missing notebook ends the turn without writing anything, but the finally block
            // still resets the flags.
            if (notebook == null) {
                return
            }

            // A failed initialization writes its error into the assistant message and returns. For
            // example, a failure whose message is "timeout" stores "Error loading model: timeout",
            // and a null message stores the fallback text.
            val isLoadedResult = viewModel.aiModelEngine.initialize(modelName, null)
            if (isLoadedResult.isFailure) {
                val error = isLoadedResult.exceptionOrNull()
                val errorMsg = assistantMessage.copy(content = "Error loading model: ${error?.message ?: "Failed to load model"}")
                viewModel.notebookRepo.updateLastMessage(notebookId, errorMsg)
                resetState(viewModel)
                return
            }

            val loader = SourceTextLoader(notebook, viewModel, 1)
            // Source loading and retrieval both run on the IO dispatcher. Retrieval gets an empty
            // query when promptText is null.
            val sourceTexts = withContext(Dispatchers.IO) { loader.load() }

            val retriever = ContextRetriever(viewModel, sourceTexts, promptText.orEmpty(), modelName, 1)
            val retrievalResult = withContext(Dispatchers.IO) { retriever.retrieve() }

            val messagesForGeneration = mutableListOf<ChatMessage>()
            // Retrieved notebook context goes first as a system message
            if (!retrievalResult.text.isBlank()) {
                messagesForGeneration.add(
                    ChatMessage(
                        id = "rag_context",
                        role = MessageRole.SYSTEM,
                        content = retrievalResult.text
                    )
                )
            }
            // The ten latest stored messages before this question (the notebook already holds the
            // question and its empty reply), then the user message last.
            messagesForGeneration.addAll(notebook.messages.takeWhile { it.id != userMessage.id }.takeLast(10) + userMessage)

            // The engine receives the optional system context, then the history, then the
            // question. With 15 stored messages before the question, only the 6th through 15th are
            // sent. If userMessage's id isn't stored, takeWhile keeps every message.
            val generateFlow = viewModel.aiModelEngine.generate(messagesForGeneration)
            // Each chunk rewrites the last message with the whole buffer, not just the chunk, so
            // the stored reply always holds all the text streamed so far.
            generateFlow.collect { chunk ->
                viewModel.currentAssistantContent.append(chunk)
                viewModel.notebookRepo.updateLastMessage(
                    notebookId,
                    assistantMessage.copy(content = viewModel.currentAssistantContent.toString())
                )
            }

            // A note is saved only when studioActionType is given and the reply is
            // non-blank; studioActionType becomes its type.
            if (studioActionType != null && !viewModel.currentAssistantContent.isBlank()) {
                // The title falls back to "Studio Note" when null. The id is a random UUID and
                // createdAt is in epoch milliseconds.
                val note = NotebookNote(
                    id = UUID.randomUUID().toString(),
                    title = title ?: "Studio Note",
                    content = viewModel.currentAssistantContent.toString(),
                    type = studioActionType,
                    createdAt = System.currentTimeMillis()
                )
                viewModel.notebookRepo.addNote(notebookId, note)
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so it propagates instead of being reported as a generation
            // error. The flags are still reset in finally.
            throw e
        } catch (e: Exception) {
            Log.e("NotebookDetail", "Generation error", e)
            // Errors are classified by case-insensitive substring checks on the message, and the
            // when below takes the first match. So a message mentioning both "API key" and "quota"
            // is reported as an auth error.
            val isNotInitialized = e.message?.contains("not initialized", ignoreCase = true) == true ||
                    e.message?.contains("initialize()", ignoreCase = true) == true
            val isAuthError = e.message?.contains("API key", ignoreCase = true) == true ||
                    e.message?.contains("unauthorized", ignoreCase = true) == true
            val isQuotaError = e.message?.contains("quota", ignoreCase = true) == true ||
                    e.message?.contains("rate limit", ignoreCase = true) == true
            // UnknownHostException is itself an IOException, so the IOException check alone
            // already catches it.
            val isNetworkError = e is UnknownHostException || e is IOException
            val errorText = when {
                isNotInitialized -> "To use Notebooks, please connect a Cloud Provider (Gemini, Claude, OpenAI, DeepSeek, Groq, or Custom) in Settings."
                isAuthError -> "Invalid or missing API key. Please check your cloud provider settings in Settings."
                isQuotaError -> "API rate limit or quota exceeded. Please try again in a moment."
                isNetworkError -> "Network error. Please check your internet connection and try again."
                else -> "Unable to generate response. Please check your cloud model connection in Settings."
            }
            // Partial output wins over the error text. If any chunks streamed before the failure,
            // they are kept and no error text is shown.
            val finalText = if (!viewModel.currentAssistantContent.toString().isBlank()) {
                viewModel.currentAssistantContent.toString()
            } else {
                errorText
            }
            val errorMsg = assistantMessage.copy(content = finalText)
            viewModel.notebookRepo.updateLastMessage(notebookId, errorMsg)
        } finally {
            // Runs after every path, including both early returns, so the model-load failure path
            // resets the flags twice without harm.
            resetState(viewModel)
        }
    }

    // Clears the in-progress flags of the UI state, keeping everything else
    private fun resetState(viewModel: NotebookDetailViewModel) {
        viewModel._uiState.update { it.copy(isGenerating = false, isLoadingModel = false) }
    }

}
