package app.chat.ui

/**
 * Maps [ChatUiState] to the [ChatInputUiState] read by the chat input.
 *
 * The active plugin's greeting and suggested prompts are only used while there
 * are no messages, the input is blank and nothing is being generated.
 */
fun toInputState(chatState: ChatUiState): ChatInputUiState {
    // While a document is still pending, the previously active document's name and token count are
    // hidden (null and 0), so only the pending one is shown.
    val activeDocumentName = if (chatState.pendingDocument != null) null else chatState.activeDocumentName
    val activeDocumentTokens = if (chatState.pendingDocument != null) 0 else chatState.activeDocumentTokens
    // Input is enabled only when a model is loaded and nothing is being generated.
    val inputEnabled = !chatState.isGenerating && chatState.isModelLoaded
    // Image attachment needs a non-blank vision projector path.
    val imageEnabled = !chatState.visionProjectorPath.isNullOrBlank()
    val isEmpty = chatState.messages.isEmpty()
    val showGreeting = isEmpty && chatState.currentInput.isBlank() && !chatState.isGenerating
    // Without an active plugin the greeting is empty.
    val greeting = if (showGreeting) chatState.activePlugin?.greeting.orEmpty() else ""
    val showSuggestions = isEmpty && chatState.currentInput.isBlank() && !chatState.isGenerating
    val suggestions = if (showSuggestions) chatState.activePlugin?.suggestedPrompts.orEmpty() else emptyList()

    return ChatInputUiState(
        currentInput = chatState.currentInput,
        pendingImagePath = chatState.pendingImagePath,
        isImportingImage = chatState.isImportingImage,
        pendingDocument = chatState.pendingDocument,
        isImportingDocument = chatState.isImportingDocument,
        isPreparingDocument = chatState.isPreparingDocument,
        activeDocumentName = activeDocumentName,
        activeDocumentTokens = activeDocumentTokens,
        isInferenceEnabled = inputEnabled,
        isImageAttachmentEnabled = imageEnabled,
        emptyStateGreeting = greeting,
        suggestedPrompts = suggestions
    )
}
