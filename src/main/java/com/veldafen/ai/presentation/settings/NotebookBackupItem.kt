/*
 * Serializable backup record of a notebook; notebook_id and updated_at are required when decoding.
 */
package com.veldafen.ai.presentation.settings

import kotlinx.serialization.Serializable

@Serializable
data class NotebookBackupItem(
    val notebook_id: String,
    val title: String? = null,
    val updated_at: Long,
    val deleted: Boolean = false
)
