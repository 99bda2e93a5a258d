package app.chat.ui

import com.veldafen.ai.domain.model.ChatMessage

/**
 * Returns the last message whose id matches [messageId], paired with [flag].
 */
internal fun findMessageById(
    state: ChatConversationUiState,
    flag: Boolean,
    messageId: String
): Pair<ChatMessage?, Boolean> =
    state.messages.lastOrNull { it.id == messageId } to flag
