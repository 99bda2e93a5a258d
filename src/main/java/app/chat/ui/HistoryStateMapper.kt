/*
 * Projects the chat screen state onto the history panel state, copying four fields under new
 * names.
 */
package app.chat.ui

object HistoryStateMapper : (ChatUiState) -> ChatHistoryUiState {
    override fun invoke(
        source: ChatUiState
    ): ChatHistoryUiState = ChatHistoryUiState(
        currentConversationId = source.currentChatId,
        conversations = source.chats,
        plugins = source.plugins,
        isOpen = source.showChatHistory
    )
}
