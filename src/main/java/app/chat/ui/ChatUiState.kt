package app.chat.ui

import com.veldafen.ai.domain.model.DocumentAttachment
import com.veldafen.ai.domain.model.Plugin

/**
 * Every field has a default, so ChatUiState() means no chat open, no model loaded and nothing
 * pending. Updates go through copy, and structural equality lets an unchanged copy compare equal.
 */
data class ChatUiState(
    val messages: List<ChatMessage> = emptyList(),
    val currentInput: String = "",
    val pendingImagePath: String? = null,
    val isImportingImage: Boolean = false,
    val pendingDocument: DocumentAttachment? = null,
    val isImportingDocument: Boolean = false,
    
    val isPreparingDocument: Boolean = false,
    val hasDocumentHistory: Boolean = false,
    val activeDocumentName: String? = null,
    val activeDocumentTokens: Int = 0,
    
    val visionProjectorPath: String? = null,
    val hasImageHistory: Boolean = false,
    val isGenerating: Boolean = false,
    val isThinking: Boolean = false,
    val thinkingContent: String = "",
    val isModelLoaded: Boolean = false,
    val error: String? = null,
    val localModels: List<LocalModel> = emptyList(),
    val selectedModelPath: String? = null,
    val currentChatId: String? = null,
    val chatSessions: List<ChatSession> = emptyList(),
    val isChatHistoryVisible: Boolean = false,
    val scrollTrigger: Int = 0, 
    val savedMessageIds: Set<String> = emptySet(), 
    val showGenerationStats: Boolean = true, 
    val plugins: List<Plugin> = emptyList(),
    val activePlugin: Plugin? = null,
    val isPrivateMode: Boolean = false,
    
    val showTrimExcessModelsSheet: Boolean = false,
    val excessLocalModels: List<LocalModel> = emptyList(),
    val isModelsInitialized: Boolean = false
)
