/*
 * Two suspend blocks that run in a coroutine scope. The first builds a DocumentContext from a
 * document's name and text and hands it, or null, to the view model's model engine. It then writes
 * the document name and returned token count into the UI state and schedules prompt preparation
 * from the current input. The second emits a press at a given point, waiting first when its lambda
 * asks, and keeps the press on the passed object.
 */
package app.chat.ui

import android.util.Log
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.geometry.Offset
import com.veldafen.ai.domain.model.DocumentContext
import com.veldafen.ai.presentation.chat.ChatViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Coroutine that pins the chosen document to the AI context, then schedules preparation of the current prompt
    class DocumentPinCoroutine(
        private val document: DocumentRef?,
        private val viewModel: ChatViewModel,
        private val documentText: String?
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            val s = System.currentTimeMillis()
            // Stays null when there is no document or no text could be found, and null is then
            // passed to the engine.
            var context: DocumentContext? = null
            if (document != null) {
                // Text handed in by the caller wins over reading it from the attachment store
                val text = documentText ?: viewModel.documentAttachmentStore.readText(document.path)
                if (text != null) {
                    context = DocumentContext(document.name, text)
                }
            }
            // The returned token count is stored in the UI state even when no document was given.
            val tokens = viewModel.aiModelEngine.setDocumentContext(context)
            // Timing is only logged for a real document.
            if (document != null) {
                val elapsed = System.currentTimeMillis() - s
                Log.i("ChatViewModel", "Document pinned in ${elapsed}ms ($tokens tokens)")
            }
            // Compare-and-set loop: if another writer changes the state between the read and the
            // set, the set fails and the loop retries on the fresh value, so neither update is
            // lost.
            while (true) {
                val current = viewModel._uiState.value
                if (viewModel._uiState.compareAndSet(current, current.copy(pinnedDocumentName = context?.name, pinnedDocumentTokens = tokens))) {
                    // The input is read from the state after the update has succeeded.
                    val prompt = viewModel._uiState.value.currentInput.trim().toString()
                    // Blank input becomes a fixed summary request when a document is pending, and
                    // otherwise an empty query. For example, input "  " trims to "", and with a
                    // pending document the summary prompt is scheduled.
                    val query = if (prompt.length == 0) {
                        if (viewModel._uiState.value.pendingDocument != null) {
                            "Summarize this document and list its key points."
                        } else ""
                    } else prompt
                    viewModel.schedulePromptPreparation(query)
                    return
                }
            }
        }
    }

// Emits a press interaction, after the tap indication delay when asked to, and records it
    class PressInteractionLauncher(
        private val delayPressInteraction: () -> Boolean,
        private val pressPoint: Offset,
        private val interactionSource: MutableInteractionSource,
        private val interactionData: t.a_2
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            // Waits only when the lambda returns true at launch time.
            if (delayPressInteraction()) {
                delay(t.v_2.a)
            }
            val press = PressInteraction.Press(pressPoint)
            interactionSource.emit(press)
            interactionData.b = press
        }
    }
