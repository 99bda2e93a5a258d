/*
 * Declares cloud sync as three StateFlows (status, last sync time, enabled flag) plus calls to
 * sync and to clear cloud data; only setSyncEnabled is not suspending.
 */
package app.sync

import com.veldafen.ai.domain.model.SyncStatus
import kotlinx.coroutines.flow.StateFlow

/**
 * Synchronization repository for cloud data sync.
 */
interface SyncRepository {

    suspend fun clearCloudData(): Result<Unit>

    val lastSyncTimestamp: StateFlow<Long?>

    val syncStatus: StateFlow<SyncStatus>

    val isSyncEnabled: StateFlow<Boolean>

    /**
     * Set sync enabled/disabled
     */
    fun setSyncEnabled(enabled: Boolean)

    suspend fun triggerSync(force: Boolean): Result<Unit>
}
