/*
 * Serializable record of one chat message kept in a backup; only tokenCount may be omitted,
 * defaulting to null.
 */
package app.settings

import kotlinx.serialization.Serializable

@Serializable
data class MessageBackupItem(
    val id: String,
    val role: String,
    val content: String,
    val thinkingContent: String?,
    val createdAt: Long,
    val tokenCount: Int? = null,
    val elapsedMs: Long?,
    val ttftMs: Long?
)
