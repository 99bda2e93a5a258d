package app.chat.ui

import android.util.Log
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.domain.model.MessageRole
import com.veldafen.ai.presentation.chat.ChatViewModel
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref

/**
 * Runs one send request from start to finish. It waits for any running document sync, checks that
 * a model is ready, streams the reply into the two builders through ChatStreamCollectorScope, then
 * settles the UI state in finally and saves the turn unless the chat is temporary. The generation
 * and conversation ids passed in let each later state write check that this request is still the
 * one being shown.
 */
internal suspend fun ChatViewModel.sendMessageCoroutine(dbLocalRequestMessage: ChatMessage, dbLocalRequestDocumentPath: String?, dbLocalRequestAssistantMessageId: String, dbLocalRequestInputMessage: ChatMessage, dbLocalContextEnrichedMessages: List<ChatMessage>, dbLocalRequestGenerationId: String, dbLocalRequestRequestConversationId: String) {
    val contentBuilder = StringBuilder()
    val reasoningBuilder = StringBuilder()
    // The Ref holders let the collector scope update the token count and first-token time in
    // place, so the finally block reads the values it wrote.
    val tokenCount = Ref.IntRef()
    val firstTokenReceivedAtMs = Ref.LongRef()
    // This stays 0 if the send returns or throws before generation starts. Persistence then
    // records a generation time of 0 instead of a time measured from the epoch.
    var sendStartedAtMs = 0L
    // This is read once at the start, so whether the turn is saved follows the chat mode at send
    // time, even if the mode changes during generation.
    val requestIsTemporaryChat = _uiState.value.isTemporaryChat
    try {
        // Joining a running sync job means a just-attached document is fully ingested before the
        // context messages are used. The wait time is logged.
        documentSyncJob?.let { syncJob ->
            if (syncJob.isActive) {
                val waitStartedAtMs = System.currentTimeMillis()
                    syncJob.join()
                    Log.i(
                        "ChatViewModel",
                        "Send waited ${System.currentTimeMillis() - waitStartedAtMs}ms for the document to finish ingesting",
                    )
            }
        }

        // With no usable model, the assistant placeholder is removed and an error is shown. The
        // finally block still runs after the return below. Because the placeholder is gone, it
        // takes the no-content branch, keeps this error, and still saves the user turn with a null
        // assistant message.
        if (!ensureModelReady()) {
            // An error already set by ensureModelReady is kept in preference to the generic
            // no-model text.
            val noModelMessage = _uiState.value.errorMessage ?: context.getString(R.string.chat_toast_no_model)
            _uiState.update { state ->
                state.copy(
                    messages = state.messages.filter { it.id != dbLocalRequestAssistantMessageId },
                    isGenerating = false,
                    errorMessage = noModelMessage,
                )
            }
            return
        }

        sendStartedAtMs = System.currentTimeMillis()
        // The text-only path is taken only when neither the new input nor any earlier message in
        // the conversation has an image. Otherwise the vision path is used.
        val responseFlow = if (dbLocalRequestInputMessage.imagePath == null && !_uiState.value.conversationHasImages) {
            aiModelEngine.generate(dbLocalContextEnrichedMessages)
        } else {
            val visionProjectorPath = _uiState.value.visionProjectorPath
                ?: throw IllegalStateException("This model has no matching vision projector. Download a vision-capable model.")
            aiModelEngine.generateWithImages(
                    dbLocalContextEnrichedMessages,
                    dbLocalContextEnrichedMessages
                        .mapNotNull { message -> message.imagePath?.let { path -> message.id to path } }
                        .toMap(),
                    visionProjectorPath,
                )
        }

        // An active model id starting with "cloud:" counts as cloud. When there is no active model
        // id, this is false.
        val isCloudModel = _uiState.value.activeModelId?.startsWith("cloud:") ?: false
        // Collecting the flow drives the whole stream. The collector appends text to the builders
        // and fills in the token count and first-token time.
        responseFlow.collect(
            ChatStreamCollectorScope(this, dbLocalRequestGenerationId, dbLocalRequestRequestConversationId, firstTokenReceivedAtMs, tokenCount, isCloudModel, reasoningBuilder, dbLocalRequestAssistantMessageId, contentBuilder),
        )
    } catch (error: CancellationException) {
        // Cancellation is rethrown only when no stop was requested and this request is still
        // active, after finally has run. A user stop, or replacement by a newer generation, is
        // swallowed so that finally completes the turn normally.
        if (!generationStopRequested && activeGenerationId == dbLocalRequestGenerationId) {
            throw error
        }
    } catch (error: Exception) {
        // The error is shown only while this request is still active and its conversation is on
        // screen. A superseded request fails without changing the UI.
        if (activeGenerationId == dbLocalRequestGenerationId && _uiState.value.currentConversationId == dbLocalRequestRequestConversationId) {
            _uiState.update { state ->
                val messages = state.messages.toMutableList()
                // indexOfLast returns -1 if the placeholder was already removed. In that case
                // nothing is dropped, and only the error is set, which may be null when the
                // exception has no message.
                val index = messages.indexOfLast { it.id == dbLocalRequestAssistantMessageId }
                // Drop the placeholder only if nothing at all was produced for it
                if (index >= 0 &&
                    messages[index].content.isEmpty() &&
                    messages[index].thinkingContent.isNullOrEmpty() &&
                    messages[index].imagePath.isNullOrEmpty() &&
                    messages[index].documentPath.isNullOrEmpty()
                ) {
                    messages.removeAt(index)
                }
                state.copy(messages = messages, errorMessage = error.message)
            }
        }
    } finally {
        // Both checks are taken once, before any updates. If a newer send has replaced
        // activeGenerationId, this request counts as stopped.
        val isActiveGeneration = activeGenerationId == dbLocalRequestGenerationId
        val isSameConversation = _uiState.value.currentConversationId == dbLocalRequestRequestConversationId
        // When the collector counted no tokens, the count is estimated from the collected content
        // plus reasoning. It is written only if the estimate is positive.
        if (tokenCount.element == 0) {
            val estimatedTokens = estimateTokenCount(contentBuilder.toString()) + estimateTokenCount(reasoningBuilder.toString())
            if (estimatedTokens > 0) {
                tokenCount.element = estimatedTokens
            }
        }
        val wasStopped = generationStopRequested || !isActiveGeneration
        if (isActiveGeneration && isSameConversation) {
            // Flushes the builders' final text into the assistant message, so the state update
            // below sees the full content.
            updateAssistantMessage(
                dbLocalRequestGenerationId,
                dbLocalRequestRequestConversationId,
                dbLocalRequestAssistantMessageId,
                { contentBuilder.toString() },
                { reasoningBuilder.toString() },
                true,
            )
            // Picks one of three outcomes from the flushed content: drop the message silently,
            // keep reasoning or report an error, or attach stats.
            _uiState.update { state ->
                if (state.currentConversationId != dbLocalRequestRequestConversationId) {
                    return@update state
                }
                val messages = state.messages.toMutableList()
                val index = messages.indexOfLast { it.id == dbLocalRequestAssistantMessageId }
                val assistantContent = if (index >= 0) messages[index].content else null
                when {
                    assistantContent.isNullOrEmpty() && wasStopped -> {
                        if (index >= 0) {
                            messages.removeAt(index)
                        }
                        state.copy(messages = messages, isGenerating = false, isThinking = false, streamingContent = "")
                    }
                    // There is no visible text and no stop. If reasoning exists, it is kept with a
                    // fixed notice and timing stats. Otherwise the placeholder is removed and an
                    // error is set, unless one is already present.
                    assistantContent.isNullOrEmpty() -> {
                        if (reasoningBuilder.isNotEmpty() && index >= 0) {
                            val firstTokenAt = firstTokenReceivedAtMs.element
                            messages[index] = messages[index].copy(
                                content = "(Model completed reasoning but produced no visible response)",
                                thinkingContent = reasoningBuilder.toString(),
                                tokenCount = tokenCount.element,
                                generationTimeMs = System.currentTimeMillis() - sendStartedAtMs,
                                timeToFirstTokenMs = if (firstTokenAt > 0L) firstTokenAt - sendStartedAtMs else 0L,
                            )
                            state.copy(messages = messages, isGenerating = false, isThinking = false, streamingContent = "")
                        } else {
                            if (index >= 0) {
                                messages.removeAt(index)
                            }
                            state.copy(
                                messages = messages,
                                isGenerating = false,
                                isThinking = false,
                                streamingContent = "",
                                errorMessage = state.errorMessage ?: "Model returned no text. Try a different model or prompt.",
                            )
                        }
                    }
                    else -> {
                        // Example: send at 1000 ms, first token at 1300 ms and now 4000 ms give
                        // 3000 ms generation and 300 ms to first token. With no first token, the
                        // first-token time is 0.
                        val generationTimeMs = System.currentTimeMillis() - sendStartedAtMs
                        val firstTokenAt = firstTokenReceivedAtMs.element
                        val timeToFirstTokenMs = if (firstTokenAt > 0L) firstTokenAt - sendStartedAtMs else 0L
                        // Stats are attached only when a token count exists, whether counted or
                        // estimated.
                        if (tokenCount.element > 0 && index >= 0) {
                            messages[index] = messages[index].copy(
                                tokenCount = tokenCount.element,
                                generationTimeMs = generationTimeMs,
                                timeToFirstTokenMs = timeToFirstTokenMs,
                            )
                        }
                        state.copy(messages = messages, isGenerating = false, isThinking = false, streamingContent = "")
                    }
                }
            }
            // This is checked again after the updates. The job and stop flag are cleared only
            // while this request is still active, so a newer send's state is never reset.
            if (activeGenerationId == dbLocalRequestGenerationId) {
                generationJob = null
                generationStopRequested = false
            }
        }

        // Saving does not depend on being active or on screen, so superseded or background replies
        // are still saved with whatever text arrived.
        if (!requestIsTemporaryChat) {
            val content = contentBuilder.toString()
            val reasoning = reasoningBuilder.toString()
            // The assistant message is null when neither text nor reasoning arrived. The user's
            // side of the turn is still persisted.
            val assistantMessage = if (content.isNotEmpty() || reasoning.isNotEmpty()) {
                val firstTokenAt = firstTokenReceivedAtMs.element
                ChatMessage(
                    id = dbLocalRequestAssistantMessageId,
                    role = MessageRole.ASSISTANT,
                    content = content.ifEmpty { "(Model completed reasoning but produced no visible response)" },
                    thinkingContent = reasoning.ifEmpty { null },
                    tokenCount = tokenCount.element,
                    generationTimeMs = if (sendStartedAtMs > 0L) System.currentTimeMillis() - sendStartedAtMs else 0L,
                    timeToFirstTokenMs = if (firstTokenAt > 0L) firstTokenAt - sendStartedAtMs else 0L,
                )
            } else {
                null
            }
            // Persist outside the generation job so a cancelled send still gets saved
            appScope.launch(NonCancellable) {
                persistConversationTurn(
                    dbLocalRequestRequestConversationId,
                    dbLocalRequestInputMessage,
                    dbLocalRequestMessage,
                    dbLocalRequestDocumentPath,
                    assistantMessage,
                )
            }
        }
    }
}
