/*
 * Turns each current-user value into sync state on the repository. A null user sets NotSignedIn
 * and clears the timestamp. A disabled sync only sets SyncDisabled. Otherwise the user's stored
 * timestamp is published before a sync starts.
 */
package app.sync

import com.veldafen.ai.data.supabase.SyncRepositoryImpl
import com.veldafen.ai.domain.model.AuthUser
import com.veldafen.ai.domain.model.SyncStatus
import kotlinx.coroutines.flow.FlowCollector

class AuthUserSyncCollector(
    private val syncRepository: SyncRepositoryImpl,
) : FlowCollector<AuthUser?> {
    override suspend fun emit(value: AuthUser?) {
            val user = value
            if (user == null) {
                syncRepository._syncStatus.value = SyncStatus.NotSignedIn
                syncRepository._lastSyncTimestamp.value = null
                return
            }
            if (!syncRepository._isSyncEnabled.value) {
                syncRepository._syncStatus.value = SyncStatus.SyncDisabled
                return
            }
            // Load last sync time for this user
            val lastSync = syncRepository.prefs.getLong("last_sync_timestamp_${user.id}", 0L)
            // A stored 0, which is also the default when the key is absent, becomes null and means
            // never synced.
            val lastSyncMillis = lastSync.takeIf { it > 0 }
            syncRepository._lastSyncTimestamp.value = lastSyncMillis
            syncRepository._syncStatus.value = SyncStatus.Idle(lastSyncMillis)
            // Never synced before for this user: trigger a first sync.
            val isFirstSync = lastSyncMillis == null
            // triggerSync runs on every enabled sign-in, and force is true only when no timestamp
            // was stored.
            syncRepository.triggerSync(force = isFirstSync)
    }
}
