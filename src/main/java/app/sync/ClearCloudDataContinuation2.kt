/*
 * Deletes every row belonging to the signed-in user from eight synced tables, then clears the
 * local sync timestamp and synced-id sets. All of this runs while holding the repository's sync
 * mutex, so it cannot interleave with other work guarded by that mutex. Local state is reset only
 * after every remote delete succeeds. Any exception is logged and returned as a failure.
 */
package app.sync

import android.util.Log
import com.veldafen.ai.data.supabase.SyncRepositoryImpl
import com.veldafen.ai.domain.model.SyncStatus
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.sync.withLock

class ClearCloudDataContinuation2(private val repository: SyncRepositoryImpl) {
    suspend fun clearCloudData(): Result<Unit> {
        // The user is read before the lock is taken; with no user, the method fails without
        // touching remote or local state.
        val user = repository.authRepository.currentUser.value ?: return Result.failure(IllegalStateException("Must be signed in."))

        // withLock suspends until the mutex is free and releases it on both normal return and
        // exception, and the try block's Result becomes the method's result.
        return repository.syncMutex.withLock {
            try {
                // The deletes run one after another, so a failure part way leaves earlier tables
                // cleared and later ones intact.
                repository.supabase.postgrest["synced_messages"].delete {
                    filter { eq("user_id", user.id) }
                }
                repository.supabase.postgrest["synced_chats"].delete {
                    filter { eq("user_id", user.id) }
                }
                repository.supabase.postgrest["synced_saved_messages"].delete {
                    filter { eq("user_id", user.id) }
                }
                repository.supabase.postgrest["synced_plugins"].delete {
                    filter { eq("user_id", user.id) }
                }
                repository.supabase.postgrest["synced_notebooks"].delete {
                    filter { eq("user_id", user.id) }
                }
                repository.supabase.postgrest["synced_notebook_messages"].delete {
                    filter { eq("user_id", user.id) }
                }
                repository.supabase.postgrest["synced_notebook_notes"].delete {
                    filter { eq("user_id", user.id) }
                }
                repository.supabase.postgrest["synced_notebook_sources"].delete {
                    filter { eq("user_id", user.id) }
                }

                // Clear local sync timestamps and synced id sets
                repository._lastSyncTimestamp.value = null
                // Removes the unscoped timestamp key as well as the per-user keys; apply writes
                // asynchronously, so this call does not wait for the disk.
                repository.prefs.edit()
                    .remove("last_sync_timestamp")
                    .remove("last_sync_timestamp_${user.id}")
                    .remove("synced_chat_ids_${user.id}")
                    .remove("synced_saved_ids_${user.id}")
                    .remove("synced_plugin_ids_${user.id}")
                    .remove("synced_notebook_ids_${user.id}")
                    .apply()
                // Reached only when all eight deletes have completed without throwing.
                repository._syncStatus.value = SyncStatus.Idle(null)
                Result.success(Unit)
            } catch (e: Exception) {
                Log.e("SyncRepository", "Clear cloud data failed", e)
                Result.failure(e)
            }
        }
    }
}
