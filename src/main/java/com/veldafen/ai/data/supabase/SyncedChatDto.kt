/*
 * Serializable chat row mapping snake_case JSON keys to properties; encryptedContent is the only
 * optional field and is null when absent, while updatedAt stays a raw string.
 */
package com.veldafen.ai.data.supabase

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SyncedChatDto(
    val id: String,
    val title: String,
    val model: String,
    val provider: String,
    @SerialName("system_prompt") val systemPrompt: String,
    @SerialName("is_pinned") val isPinned: Boolean,
    @SerialName("updated_at") val updatedAt: String,
    @SerialName("encrypted_content") val encryptedContent: String? = null,
)
