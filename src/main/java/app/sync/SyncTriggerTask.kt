/*
 * Runs a sync job chosen by kind. Kind 0 feeds the current-user flow into AuthUserSyncCollector,
 * and any other kind forces a single sync.
 */
package app.sync

import com.veldafen.ai.data.supabase.SyncRepositoryImpl
import kotlinx.coroutines.flow.distinctUntilChanged

class SyncTriggerTask(
    private val kind: Int,
    private val syncRepository: SyncRepositoryImpl,
) {
    suspend fun run() {
        when (kind) {
            // Values are compared by user id, so repeats of the same id are skipped, and the
            // collect suspends for as long as the flow runs.
            COLLECT_AUTH_USER -> syncRepository.authRepository.currentUser
                .distinctUntilChanged(areEquivalent = { a, b -> a?.id == b?.id })
                .collect(AuthUserSyncCollector(syncRepository))
            else -> syncRepository.triggerSync(force = true)
        }
    }
    private companion object { const val COLLECT_AUTH_USER = 0 }
}
