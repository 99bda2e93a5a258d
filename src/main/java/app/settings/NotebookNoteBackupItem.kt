/*
 * Holds one notebook note as written to a backup, with all five fields required; it is encoded and
 * decoded through NotebookNoteBackupItemSerializer.
 */
package app.settings

import kotlinx.serialization.Serializable

@Serializable(with = NotebookNoteBackupItemSerializer::class)
data class NotebookNoteBackupItem(
    val id: String,
    val title: String,
    val content: String,
    val type: String,
    val createdAt: Long
)
