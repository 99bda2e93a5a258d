package app.sync

import kotlinx.serialization.Serializable

// ─── Sync-Encrypted Models ───────────────────────────────────────────────────

@Serializable
data class EncryptedPluginContent(
    val name: String,
    val description: String,
    val emoji: String,
    val colorHex: String,
    val systemPrompt: String,
    val parameterDefaults: String,
    val temperature: Float? = null,
    val topP: Float? = null,
    val topK: Int? = null,
    val repeatPenalty: Float? = null,
    val greeting: String,
    val suggestedPrompts: String,
    val createdAt: Long,
    val updatedAt: Long
)
