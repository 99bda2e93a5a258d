/*
 * Serializable plugin row carrying its owner's userId; encryptedContent is optional and null when
 * absent.
 */
package com.veldafen.ai.data.supabase

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SyncedPluginDto(
    val id: String,
    @SerialName("user_id") val userId: String,
    @SerialName("updated_at") val updatedAt: String,
    @SerialName("encrypted_content") val encryptedContent: String? = null
)
