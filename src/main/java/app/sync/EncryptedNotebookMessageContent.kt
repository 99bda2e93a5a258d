/*
 * Holds one notebook message; only role, content and createdAt lack defaults, and it is encoded by
 * EncryptedNotebookMessageContentSerializer.
 */
package app.sync

import kotlinx.serialization.Serializable

@Serializable(with = EncryptedNotebookMessageContentSerializer::class)
data class EncryptedNotebookMessageContent @JvmOverloads constructor(
   val role: String,
   val content: String,
   val thinkingContent: String? = null,
   val imagePath: String? = null,
   val documentPath: String? = null,
   val documentName: String? = null,
   val createdAt: Long,
   val tokenCount: Int? = null,
   val elapsedMs: Long? = null,
   val ttftMs: Long? = null
) {
}
