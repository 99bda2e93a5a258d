package app.settings

import com.veldafen.ai.presentation.settings.ChatBackupItem
import kotlinx.serialization.Serializable

// Export format container for chat backup
@Serializable
data class ChatBackupExport(
    val version: Int = 2,
    val exportedAt: Long = System.currentTimeMillis(),
    val totalChats: Int,
    val chats: List<ChatBackupItem>,
    val notebooks: List<NotebookBackupItem> = emptyList(),
    val savedMessages: List<SavedMessageBackupItem> = emptyList(),
    val plugins: List<PluginBackupItem> = emptyList(),
)
