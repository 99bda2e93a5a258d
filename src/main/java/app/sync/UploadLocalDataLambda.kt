/*
 * Runs the upload for one collection during a sync: 0 uploads chats, 1 saved messages, 2 plugins,
 * and any other value, such as 3 or -1, notebooks. Each call gets the user, the timestamp and that
 * collection's deleted ids.
 */
package app.sync

import com.veldafen.ai.data.supabase.SyncRepositoryImpl

internal class UploadLocalDataLambda(
    private val repository: SyncRepositoryImpl,
    private val userId: String,
    private val syncTimestamp: Long,
    private val deletions: RemoteDeletions,
    private val collection: Int,
) {
    suspend operator fun invoke() {
        when (collection) {
            0 -> repository.uploadLocalChats(userId, syncTimestamp, deletions.chatIds)
            1 -> repository.uploadLocalSavedMessages(userId, syncTimestamp, deletions.savedIds)
            2 -> repository.uploadLocalPlugins(userId, syncTimestamp, deletions.pluginIds)
            else -> repository.uploadLocalNotebooks(userId, syncTimestamp, deletions.notebookIds)
        }
    }
}
