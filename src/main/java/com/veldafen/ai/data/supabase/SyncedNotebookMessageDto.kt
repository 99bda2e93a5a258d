/*
 * Serializable notebook message row linked by notebookId; encryptedContent and role are optional
 * and decode to null, while isGenerating and both timestamps are required.
 */
package com.veldafen.ai.data.supabase

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class SyncedNotebookMessageDto(
    val id: String,
    @SerialName("notebook_id") val notebookId: String,
    val timestamp: String,
    @SerialName("is_generating") val isGenerating: Boolean,
    @SerialName("updated_at") val updatedAt: String,
    @SerialName("encrypted_content") val encryptedContent: String? = null,
    val role: String? = null
)
