/*
 * Applies one batch of changes to a local DAO chosen by mode: the listed rows are removed first,
 * then the new rows are written.
 */
package app.sync

import com.veldafen.ai.data.supabase.SyncRepositoryImpl

// Deletes the given ids, then stores the items; mode 0 targets plugins, any other mode saved messages.
class SyncChunkWriter(
    private val mode: Int,
    private val ids: MutableList<String>,
    private val repository: SyncRepositoryImpl,
    private val items: MutableList<Any>
) {
    suspend operator fun invoke() {
        if (mode == 0) {
            val dao = repository.pluginDao
            // Deletes run one at a time before the bulk write, so an id found in both lists ends
            // up stored.
            for (idStr in ids) {
                dao.delete(idStr)
            }
            if (items.isNotEmpty()) {
                // The cast is erased, so every item must already be a PluginEntity here, or the
                // failure surfaces later inside the DAO.
                @Suppress("UNCHECKED_CAST")
                dao.upsertAll(items as List<com.veldafen.ai.data.local.PluginEntity>)
            }
        } else {
            val dao = repository.savedMessageDao
            for (idStr in ids) {
                dao.delete(idStr)
            }
            if (items.isNotEmpty()) {
                @Suppress("UNCHECKED_CAST")
                dao.insertAll(items as List<com.veldafen.ai.data.local.SavedMessageEntity>)
            }
        }
    }
}
