/*
 * Collects streamed generation events and folds them into one assistant message of one chat.
 * Thinking text and content text build up in two StringBuilders. A start time and a token counter,
 * held in Ref boxes, are changed in place, so the caller sees the updates. Each chunk pushes both
 * texts to the view model as lambdas. Thinking start and end events toggle the isThinking flag in
 * the UI state.
 */
package app.chat.ui

import com.veldafen.ai.presentation.chat.ChatViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class ChatStreamCollector(
    private val viewModel: ChatViewModel,
    private val generationId: String,
    private val chatId: String,
    private val messageId: String,
    private val startTime: Ref.LongRef,
    private val tokenCounter: Ref.IntRef,
    private val estimateTokens: Boolean,
    private val contentBuilder: StringBuilder,
    private val modelId: String,
    private val thinkingBuilder: StringBuilder,
) : FlowCollector<StreamEvent> {
    override suspend fun emit(value: StreamEvent) {
        // Once a different generation id is active, every event from this stream is dropped.
        if (viewModel.activeGenerationId != generationId) return
        // Events are also dropped once another chat is open.
        if (viewModel._uiState.value.currentChatId != chatId) return
        when (value) {
            is StreamEvent.StreamStarted -> {
                // Whichever of the started, thinking or content events arrives first sets the
                // start time. Later events leave it alone, because it is written only while it is
                // still zero.
                if (startTime.element == 0L) {
                    startTime.element = System.currentTimeMillis()
                }
            }

            is StreamEvent.ThinkingStarted -> {
                viewModel._uiState.update { it.copy(isThinking = true) }
            }

            is StreamEvent.ThinkingChunk -> {
                if (startTime.element == 0L) {
                    startTime.element = System.currentTimeMillis()
                }
                // Taken before the increment, so this is true only for the first counted chunk.
                val isFirstToken = tokenCounter.element == 0
                // With estimation on, the counter grows by the view model's estimate for the chunk
                // text. Otherwise each chunk counts as one, so three chunks add 3.
                tokenCounter.element += if (estimateTokens) {
                    viewModel.estimateTokenCount(value.text)
                } else {
                    1
                }
                thinkingBuilder.append(value.text)
                viewModel.updateAssistantMessage(
                    generationId = generationId,
                    messageId = messageId,
                    model = modelId,
                    thinking = { thinkingBuilder.toString() },
                    content = { contentBuilder.toString() },
                    isFirstToken = isFirstToken,
                )
            }

            is StreamEvent.ContentChunk -> {
                if (startTime.element == 0L) {
                    startTime.element = System.currentTimeMillis()
                }
                tokenCounter.element += if (estimateTokens) {
                    viewModel.estimateTokenCount(value.text)
                } else {
                    1
                }
                // Here the first-token flag tracks empty content, not the counter. The first
                // content chunk is still flagged even after thinking chunks were counted.
                val isFirstToken = contentBuilder.isEmpty()
                contentBuilder.append(value.text)
                viewModel.updateAssistantMessage(
                    generationId = generationId,
                    messageId = messageId,
                    model = modelId,
                    thinking = { thinkingBuilder.toString() },
                    content = { contentBuilder.toString() },
                    isFirstToken = isFirstToken,
                )
            }

            is StreamEvent.ThinkingEnded -> {
                viewModel._uiState.update { it.copy(isThinking = false) }
            }

            is StreamEvent.TokenCount -> {
                // A positive reported count replaces the running total, and zero or negative
                // counts are ignored.
                if (value.count > 0) {
                    tokenCounter.element = value.count
                }
            }
        }
    }
}
