package app.chat.ui

import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.presentation.chat.ChatViewModel

// Stores a message in the chat history, creating the chat first when it doesn't exist yet.

suspend fun saveChat(viewModel: ChatViewModel, chatId: String, title: String, timestamp: Long, message: ChatMessage) { 
    val repo = viewModel.chatHistory
    // Creates the chat only when it is missing, so addMessage always targets an existing chat. The
    // active plugin is read at creation time only.
    if (repo.getChat(chatId) == null) { 
        repo.createChat(id = chatId, title = title, createdAt = timestamp, pluginId = viewModel._uiState.value.activePlugin?.id) 
    }
    repo.addMessage(chatId = chatId, message = message, timestamp = timestamp)
    // Runs after addMessage, so the chat's timestamp matches its latest message.
    repo.touchChat(id = chatId, timestamp = timestamp)
}
