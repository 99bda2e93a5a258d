package app.chat.ui

/**
 * Copies the six fields the header reads out of the full chat state.
 */
object ToHeaderStateFunction : Function1<ChatUiState, ChatHeaderUiState> {
    override fun invoke(state: ChatUiState): ChatHeaderUiState {
        return ChatHeaderUiState(
            installedModels = state.localModels,
            activeModelPath = state.selectedModelPath,
            isGenerating = state.isGenerating,
            availablePlugins = state.plugins,
            activePlugin = state.activePlugin,
            isInitialized = state.isModelsInitialized
        )
    }
}
