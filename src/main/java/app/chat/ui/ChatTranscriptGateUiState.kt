/*
 * Holds the flags and model name that decide the chat transcript's displayed state.
 */
package app.chat.ui

data class ChatTranscriptGateUiState(
    val hasModels: Boolean,
    val isModelLoaded: Boolean,
    val hasError: Boolean,
    val loadingModelName: String,
)
