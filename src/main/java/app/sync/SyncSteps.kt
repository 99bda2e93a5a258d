package app.sync

import com.veldafen.ai.data.supabase.SyncRepositoryImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Step 1 of a sync run: the four remote collections are fetched, decrypted and applied side by
 * side. The ids each reports as deleted remotely are kept from the upload that follows.
 */
suspend fun CoroutineScope.downloadAndDecrypt(repository: SyncRepositoryImpl, userId: String): RemoteDeletions {
    val chats = async { repository.downloadRemoteChats(userId) }
    val saved = async { repository.downloadRemoteSavedMessages(userId) }
    val plugins = async { repository.downloadRemotePlugins(userId) }
    val notebooks = async { repository.downloadRemoteNotebooks(userId) }
    return RemoteDeletions(chats.await(), saved.await(), plugins.await(), notebooks.await())
}
