/*
 * Appends one message to chat history, creating the chat first if it is absent. While the chat
 * holds at most two messages, it retitles the chat from the prompt in both history and UI state.
 * It then touches the chat's time and triggers sync, and runCatching discards any exception.
 */
package app.chat.ui

import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.presentation.chat.ChatViewModel
import kotlinx.coroutines.flow.update

/**
 * Сохраняет сообщение Image Chat в истории: при необходимости создаёт чат, для первых сообщений
 * задаёт заголовок по тексту запроса, затем обновляет время чата и запускает синхронизацию.
 * Ошибки поглощаются.
 */
internal suspend fun ImageChatSendJob(
    viewModel: ChatViewModel,
    chatId: String,
    promptText: String,
    time: Long,
    message: ChatMessage
) {
    runCatching {
        val history = viewModel.chatHistory
        if (history.getChat(chatId) == null) {
            // The title is the first 60 characters with newlines turned into spaces, trimmed; a
            // blank prompt yields "Image Chat".
            val autoTitle = promptText.take(60).replace("\n", " ").trim()
                .ifEmpty { "Image Chat" }
            val activePlugin = viewModel._uiState.value.activePlugin
            history.createChat(chatId, autoTitle, time, activePlugin?.id)
        }
        history.addMessage(chatId, message, time)
        // The count is taken after addMessage, so a new chat's first message gives 1 and is
        // retitled, while a third message gives 3 and keeps the title.
        if (history.getMessageCount(chatId) <= 2) {
            val autoTitle = promptText.take(60).replace("\n", " ").trim()
                .ifEmpty { "Image Chat" }
            history.updateTitle(chatId, autoTitle)
            viewModel._uiState.update { state ->
                state.copy(
                    chatSessions = state.chatSessions.map { chat ->
                        if (chat.id == chatId) chat.copy(title = autoTitle) else chat
                    }
                )
            }
        }
        history.touchChat(chatId, time)
        viewModel.autoSync()
    }
}
