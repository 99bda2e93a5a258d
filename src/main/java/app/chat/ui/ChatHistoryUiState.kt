package app.chat.ui

import com.veldafen.ai.data.local.ChatSession
import com.veldafen.ai.domain.model.Plugin

/**
 * The chat history drawer: the open chat, the stored chats, the plugins shown beside them, and
 * whether the drawer is open.
 */
data class ChatHistoryUiState(
    val currentConversationId: String?,
    val conversations: List<ChatSession>,
    val plugins: List<Plugin>,
    val isOpen: Boolean,
)
