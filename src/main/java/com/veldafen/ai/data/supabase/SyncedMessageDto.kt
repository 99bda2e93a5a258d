/*
 * Serializable message row keyed by messageId and tied to a chat through chatId; SerialName
 * supplies the snake_case keys, the five nullable fields decode to null when absent, and timestamp
 * and updatedAt remain unparsed strings.
 */
package com.veldafen.ai.data.supabase

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SyncedMessageDto(
    @SerialName("message_id") val messageId: String,
    @SerialName("chat_id") val chatId: String,
    val placeholder: Boolean,
    val feedback: Int? = null,
    @SerialName("retrieved_context") val retrievedContext: String? = null,
    @SerialName("contract_warning_level") val contractWarningLevel: String? = null,
    @SerialName("contract_warning_reason") val contractWarningReason: String? = null,
    val timestamp: String,
    @SerialName("encrypted_content") val encryptedContent: String? = null,
    @SerialName("updated_at") val updatedAt: String
)
