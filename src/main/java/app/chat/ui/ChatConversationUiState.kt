package app.chat.ui

import com.veldafen.ai.domain.model.ChatMessage

// ── UI State Types ──────────────────────────────────────────────────────────

data class ChatConversationUiState(
    val messages: List<ChatMessage>,
    val isGenerating: Boolean,
    val isThinking: Boolean,
    val thinkingContent: String,
    val savedMessageIds: Set<String>,
    val showGenerationStats: Boolean,
    val isPrivateMode: Boolean,
)
