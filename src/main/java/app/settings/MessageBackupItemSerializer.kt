/*
 * A serializable backup record for one chat message, encoded under a fixed serial name. Only
 * tokenCount has a default, so only it may be absent when decoding.
 */
package app.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.veldafen.ai.presentation.settings.MessageBackupItem")
internal class MessageBackupItem(
    val id: String,
    val role: String,
    val content: String,
    val thinkingContent: String?,
    val createdAt: Long,
    val tokenCount: Int? = null,
    val elapsedMs: Long?,
    val ttftMs: Long?
)
