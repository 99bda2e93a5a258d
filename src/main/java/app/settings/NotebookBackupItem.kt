/*
 * Serializable backup record for a notebook; notes and sources default to empty lists when absent.
 */
package app.settings

@kotlinx.serialization.Serializable
data class NotebookBackupItem(
  val id: String,
  val title: String,
  val emoji: String,
  val description: String,
  val createdAt: Long,
  val updatedAt: Long,
  val notes: List<NotebookNoteBackupItem> = emptyList(),
  val sources: List<NotebookSourceBackupItem> = emptyList(),
)
