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
    val inputEnabled = !chatState.isGenerating && chatState.isModelReady
    // Image attachment needs a non-blank vision projector path.
    val imageEnabled = !chatState.visionProjectorPath.isNullOrBlank()
    val isEmpty = chatState.chatMessages.isEmpty()
    val showGreeting = isEmpty && chatState.inputText.isBlank() && !chatState.isGenerating
    // Without an active plugin the greeting is empty.
    val greeting = if (showGreeting) chatState.activePlugin?.greeting.orEmpty() else ""
    val showSuggestions = isEmpty && chatState.inputText.isBlank() && !chatState.isGenerating
    val suggestions = if (showSuggestions) chatState.activePlugin?.suggestedPrompts.orEmpty() else emptyList()

    return ChatInputUiState(
        currentInput = chatState.inputText,
        pendingImagePath = chatState.pendingImagePath,
        isImportingImage = chatState.isImportingImage,
        pendingDocument = chatState.pendingDocument,
        isImportingDocument = chatState.isImportingDocument,
        isPreparingDocument = chatState.isDocumentContextPreparing,
        activeDocumentName = activeDocumentName,
        activeDocumentTokens = activeDocumentTokens,
        isEnabled = inputEnabled,
        imageAttachmentEnabled = imageEnabled,
        pluginGreeting = greeting,
        pluginSuggestions = suggestions
    )
}
