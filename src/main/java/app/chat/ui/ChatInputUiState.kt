package app.chat.ui

import com.veldafen.ai.domain.model.DocumentAttachment

/**
 * Immutable snapshot of the chat input bar: the draft text, pending image and document attachments
 * with their import and preparation flags, the active document's name and token count, enablement
 * flags, and plugin greeting and suggestions.
 */
data class ChatInputUiState(
    val currentInput: String,
    val pendingImagePath: String?,
    val isImportingImage: Boolean,
    val pendingDocument: DocumentAttachment?,
    val isImportingDocument: Boolean,
    val isPreparingDocument: Boolean,
    val activeDocumentName: String?,
    val activeDocumentTokens: Int,
    val isEnabled: Boolean,
    val imageAttachmentEnabled: Boolean,
    val pluginGreeting: String?,
    val pluginSuggestions: List<String>,
)
