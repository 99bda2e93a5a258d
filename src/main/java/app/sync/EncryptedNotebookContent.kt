/*
 * Serializable record of a notebook's title, emoji, description, and creation and update
 * timestamps.
 */
package app.sync

@kotlinx.serialization.Serializable
@kotlinx.serialization.SerialName("com.veldafen.ai.data.supabase.EncryptedNotebookContent")
data class EncryptedNotebookContent(
    val title: String,
    val emoji: String,
    val description: String,
    val createdAt: Long,
    val updatedAt: Long
)
