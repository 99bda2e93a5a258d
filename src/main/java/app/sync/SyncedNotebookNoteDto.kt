/*
 * Sync row for a notebook note carrying an encoded payload string and a soft-delete flag.
 */
package app.sync

import kotlinx.serialization.Serializable

/**
 * Uses a custom serializer, not generated field mapping.
 */
@Serializable(with = SyncedNotebookNoteDtoSerializer::class)
data class SyncedNotebookNoteDto(
    val id: String,
    val notebookId: String,
    val userId: String,
    val encryptedData: String,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val isDeleted: Boolean = false
)
