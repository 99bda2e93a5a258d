/*
 * True while a chosen model isn't ready and no error is set.
 */
package app.chat.ui

object IsModelLoadingInProgress : (ChatUiState) -> Boolean {
    override fun invoke(state: ChatUiState): Boolean =
        state.selectedModelPath != null && !state.isModelReady && state.errorMessage == null
}
