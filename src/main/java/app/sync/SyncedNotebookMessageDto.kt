/*
 * Holds one synced notebook message row, whose content travels as an encrypted string, and is
 * serialized by SyncedNotebookMessageDtoSerializer.
 */
package app.sync

import kotlinx.serialization.Serializable

@Serializable(with = SyncedNotebookMessageDtoSerializer::class)
data class SyncedNotebookMessageDto(
    val id: String,
    val notebookId: String,
    val userId: String,
    val encryptedData: String,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val isDeleted: Boolean = false
)
