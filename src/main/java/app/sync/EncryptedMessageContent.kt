/*
 * Serializable record of one chat message: role, text, optional attachments and reasoning,
 * creation time, and optional token and timing figures.
 */
package app.sync

@kotlinx.serialization.Serializable
@kotlinx.serialization.SerialName("com.veldafen.ai.data.supabase.EncryptedMessageContent")
data class EncryptedMessageContent(
    val role: String,
    val content: String,
    val imagePath: String? = null,
    val documentPath: String? = null,
    val documentName: String? = null,
    val thinkingContent: String? = null,
    val createdAt: Long,
    val tokenCount: Int? = null,
    val elapsedMs: Long? = null,
    val ttftMs: Long? = null
)
