/*
 * Copies conversation fields from ChatUiState into ChatConversationUiState, renaming
 * thinkingProcess and isPrivateChat; the mapper holds no state, so the shared Instance can serve
 * every call.
 */
package app.chat.ui

class ConversationStateMapper : (ChatUiState) -> ChatConversationUiState {
    override fun invoke(state: ChatUiState): ChatConversationUiState = ChatConversationUiState(
        messages = state.chatMessages,
        isGenerating = state.isGenerating,
        isThinking = state.isThinking,
        thinkingContent = state.thinkingProcess,
        savedMessageIds = state.savedMessageIds,
        showGenerationStats = state.showGenerationStats,
        isPrivateMode = state.isPrivateChat
    )

    companion object {
        val Instance = ConversationStateMapper()
    }
}
