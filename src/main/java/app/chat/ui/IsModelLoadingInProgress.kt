package app.chat.ui

/**
 * Loading: a model selected, not yet loaded, with no error.
 */
private object IsModelLoadingInProgress : (ChatUiState) -> Boolean {
    override fun invoke(state: ChatUiState): Boolean =
        state.selectedModelPath != null && !state.isModelLoaded && state.error == null
}
