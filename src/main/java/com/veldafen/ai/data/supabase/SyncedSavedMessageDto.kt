/*
 * Serializable saved-message row that records the source message id, chat id and timestamp
 * alongside savedAt and updatedAt; only encryptedContent may be absent.
 */
package com.veldafen.ai.data.supabase

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class SyncedSavedMessageDto(
    val id: String,
    @SerialName("original_message_id") val originalMessageId: String,
    @SerialName("original_chat_id") val originalChatId: String,
    @SerialName("original_timestamp") val originalTimestamp: String,
    @SerialName("saved_at") val savedAt: String,
    @SerialName("updated_at") val updatedAt: String,
    @SerialName("encrypted_content") val encryptedContent: String? = null
)
