/*
 * Maps the full chat state onto the header state, copying models, selection, plugins and the init
 * flag, and disables the model switcher while generation runs.
 */
package app.chat.ui

object ToHeaderStateFunction : Function1<ChatUiState, ChatHeaderUiState> {
    override fun invoke(state: ChatUiState): ChatHeaderUiState {
        return ChatHeaderUiState(
            models = state.availableModels,
            selectedModelPath = state.selectedModelPath,
            modelSwitcherDisabled = state.isGenerating,
            plugins = state.plugins,
            activePlugin = state.activePlugin,
            isModelsInitialized = state.isModelsInitialized
        )
    }
}
