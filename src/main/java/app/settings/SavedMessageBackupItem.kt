/*
 * Serializable backup record for a saved message; thinkingContent may be omitted.
 */
package app.settings

@kotlinx.serialization.Serializable
data class SavedMessageBackupItem(
  val id: String,
  val content: String,
  val thinkingContent: String? = null,
  val savedAt: Long,
)
