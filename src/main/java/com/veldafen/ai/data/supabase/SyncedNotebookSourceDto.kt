/*
 * Serializable notebook source row linked by notebookId; type, enabled and both timestamps are
 * required, while uri, snippet, status and encryptedContent decode to null when absent.
 */
package com.veldafen.ai.data.supabase

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class SyncedNotebookSourceDto(
    val id: String,
    @SerialName("notebook_id") val notebookId: String,
    val type: String,
    val timestamp: String,
    val enabled: Boolean,
    @SerialName("updated_at") val updatedAt: String,
    @SerialName("encrypted_content") val encryptedContent: String? = null,
    val uri: String? = null,
    val snippet: String? = null,
    val status: String? = null
)
