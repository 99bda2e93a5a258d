/*
 * Holds every value the chat screen renders as one data class of read-only fields, so a change
 * means building a new instance (for example with copy()), and equality compares all fields.
 */
package app.chat.ui

import com.veldafen.ai.data.local.ChatSession
import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.domain.model.DocumentAttachment
import com.veldafen.ai.domain.model.ModelInfo
import com.veldafen.ai.domain.model.Plugin

/**
 * Defaults describe an idle screen: no model ready, no chat, attachment or error, and zero token
 * counts. showGenerationStats is the only flag that starts true. Document state comes in two
 * groups: a pending attachment with its import flag, and the active document context with its
 * preparing and synced flags, name and token count.
 */
data class ChatUiState(
    val chatMessages: List<ChatMessage> = emptyList(),
    val inputText: String = "",
    val pendingImagePath: String? = null,
    val isImportingImage: Boolean = false,
    val pendingDocument: DocumentAttachment? = null,
    val isImportingDocument: Boolean = false,
    
    val isDocumentContextPreparing: Boolean = false,
    val isDocumentContextSynced: Boolean = false,
    val activeDocumentName: String? = null,
    val activeDocumentTokens: Int = 0,
    
    val visionProjectorPath: String? = null,
    val hasImageContext: Boolean = false,
    val isGenerating: Boolean = false,
    val isThinking: Boolean = false,
    val thinkingProcess: String = "",
    val isModelReady: Boolean = false,
    val errorMessage: String? = null,
    val availableModels: List<ModelInfo> = emptyList(),
    val selectedModelPath: String? = null,
    val currentChatId: String? = null,
    val chats: List<ChatSession> = emptyList(),
    val showChatHistory: Boolean = false,
    val scrollTrigger: Int = 0, 
    val savedMessageIds: Set<String> = emptySet(), 
    val showGenerationStats: Boolean = true, 
    val plugins: List<Plugin> = emptyList(),
    val activePlugin: Plugin? = null,
    val isPrivateChat: Boolean = false,
    
    val showTrimExcessModelsSheet: Boolean = false,
    val excessLocalModels: List<ModelInfo> = emptyList(),
    val isModelsInitialized: Boolean = false,
    val contextTokenCount: Int = 0,
    val isChatLoading: Boolean = false
)
