/*
 * Holds one notebook note's title, content, type and creation timestamp.
 */
package app.sync

import kotlinx.serialization.Serializable

@Serializable(with = EncryptedNotebookNoteContentSerializer::class)
data class EncryptedNotebookNoteContent(val title: String, val content: String, val type: String, val createdAt: Long)
