/*
 * Six sync states; an exhaustive when over SyncStatus must handle each one.
 */
package com.veldafen.ai.domain.model

sealed interface SyncStatus {
    /**
     * The nullable timestamp lets Idle also represent having no recorded last sync.
     */
    data class Idle(val lastSyncTimestamp: Long?) : SyncStatus
    data class Syncing(val progress: String = "") : SyncStatus
    data class Error(val message: String) : SyncStatus
    data object NotSignedIn : SyncStatus
    data object Offline : SyncStatus
    data object SyncDisabled : SyncStatus
}
