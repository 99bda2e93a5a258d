/*
 * Serializable backup record of a notebook note; only note_id and updated_at are required when
 * decoding.
 */
package com.veldafen.ai.presentation.settings

import kotlinx.serialization.Serializable

@Serializable
data class NotebookNoteBackupItem(
    val note_id: String,
    val notebook_id: String? = null,
    val title: String? = null,
    val text: String? = null,
    val updated_at: Long,
    val deleted: Boolean = false
)
