/*
 * Serializable chat metadata: title, timestamps, pin flag, optional plugin id and voice flag.
 */
package app.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.veldafen.ai.data.supabase.EncryptedChatContent")
data class EncryptedChatContent(
    val title: String,
    val createdAt: Long,
    val updatedAt: Long,
    val isPinned: Boolean,
    val pluginId: String?,
    val isVoice: Boolean
)
