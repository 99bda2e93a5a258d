/*
 * Serializable notebook note row linked by notebookId; content and color sit beside
 * encryptedContent as nullable fields, and this color is the one named in
 * EncryptedNotebookNoteContent's deprecation message.
 */
package com.veldafen.ai.data.supabase

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class SyncedNotebookNoteDto(
    val id: String,
    @SerialName("notebook_id") val notebookId: String,
    val timestamp: String,
    @SerialName("updated_at") val updatedAt: String,
    @SerialName("encrypted_content") val encryptedContent: String? = null,
    val content: String? = null,
    val color: String? = null,
    @SerialName("pipeline_status") val pipelineStatus: String? = null
)
