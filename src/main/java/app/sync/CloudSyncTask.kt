/*
 * Runs one cloud sync for the current user, first checking that the user is signed in, has a UUID
 * ID, has sync enabled and has Supabase configured. Calls closer than 1.5 s apart are dropped
 * unless forceFull is set. A sync that is already running makes a new call return at once. The run
 * refreshes the Supabase session and reads a per-user "since" timestamp. It then downloads and
 * uploads in order and records the finish time. Status changes are published through the
 * repository's _syncStatus flow.
 */
package app.sync

import android.util.Log
import app.util.ErrorFormatter
import config.SupabaseConfig
import com.veldafen.ai.data.supabase.SyncRepositoryImpl
import com.veldafen.ai.domain.model.SyncStatus
import io.github.jan.supabase.gotrue.auth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import java.util.UUID
import java.util.concurrent.CancellationException

/**
 * Runs a batch sync with Supabase for the signed-in user.
 * 1. Processes tombstones of deleted items.
 * 2. Downloads and decrypts remote data.
 * 3. Encrypts and uploads local changes.
 */
suspend fun CloudSyncTask(repository: SyncRepositoryImpl, forceFull: Boolean): Result<Unit> {
    val currentUser = repository.authRepository.currentUser.value
    if (currentUser == null) {
        return Result.failure(IllegalStateException("Must be signed in to sync."))
    }
    try {
        // The ID is parsed only to check that it is a UUID. A bad ID sets an Error status, while
        // the null-user case above returns without touching the status.
        UUID.fromString(currentUser.id)
    } catch (e: Throwable) {
        repository._syncStatus.value = SyncStatus.Error("Session unconfirmed. Please verify email and sign in.")
        return Result.failure(IllegalStateException("Session unconfirmed or invalid user ID."))
    }
    if (!repository._isSyncEnabled.value) {
        return Result.failure(IllegalStateException("Cloud sync is disabled."))
    }
    if (!SupabaseConfig.isConfigured(repository.context)) {
        repository._syncStatus.value = SyncStatus.Error("Supabase is not configured.")
        return Result.failure(IllegalStateException("Supabase is not configured."))
    }

    val now = System.currentTimeMillis()
    // Example: if the last run started at 10,000 ms and now is 11,000 ms, the 1,000 ms gap is
    // under 1,500, so this returns success without syncing.
    if (!forceFull && now - repository.lastSyncExecutionTime < 1500L) {
        return Result.success(Unit)
    }
    // This is stored before the lock attempt, so a call turned away by the lock still restarts the
    // throttle window.
    repository.lastSyncExecutionTime = now

    // tryLock does not wait, so a sync that is already running wins and this call reports success.
    // The finally below unlocks only on paths that got past this point.
    if (!repository.syncMutex.tryLock()) {
        return Result.success(Unit)
    }
    try {
        val auth = repository.supabase.auth
        try {
            if (auth.currentSessionOrNull() == null) {
                auth.awaitInitialization()
            }
        } catch (e: Throwable) {
            // Initialization failures are ignored; the session check below decides.
        }

        try {
            auth.refreshCurrentSession()
        } catch (e: Throwable) {
            // Refresh failures are ignored; the session check below decides.
        }

        // Whatever happened during initialization and refresh, the session is judged only by the
        // user and token present now.
        val user = auth.currentUserOrNull()
        val accessToken = auth.currentAccessTokenOrNull()
        if (user == null || accessToken == null || accessToken.isBlank()) {
            repository._syncStatus.value = SyncStatus.Error("Session unconfirmed. Please sign in again.")
            return Result.failure(IllegalStateException("Supabase session token missing or unauthenticated."))
        }
        val userId = user.id

        if (!repository.encryptionManager.hasKey()) {
            repository.encryptionManager.deriveKeyFromPassword("google_oauth_$userId", userId)
        }

        val lastSyncKey = "last_sync_timestamp_$userId"
        val lastSyncInitial = repository.prefs.getLong(lastSyncKey, 0L)
        // A stored value of 0 or less, or forceFull, gives 0, so the upload step sees every
        // change. Otherwise it gets the last recorded sync time.
        val syncSinceTimestamp = if (forceFull || lastSyncInitial <= 0L) 0L else lastSyncInitial

        Log.d(
            "SyncRepository",
            "[Sync] Beginning batch sync (forceFull=$forceFull, since=$syncSinceTimestamp)"
        )

        // Step 0: Process tombstones
        repository.processTombstones(userId)

        // Step 1: Download remote changes and decrypt
        repository._syncStatus.value = SyncStatus.Syncing("Downloading & decrypting...")
        // The download finishes in its own scope before the upload starts, and its result is
        // handed to the upload step.
        val remoteChanges = coroutineScope { downloadAndDecrypt(repository, userId) }

        // Step 2: Encrypt and upload local changes
        repository._syncStatus.value = SyncStatus.Syncing("Encrypting & uploading...")
        // coroutineScope waits for all coroutines the launcher starts, so the timestamp below is
        // recorded only after every upload ends.
        coroutineScope(SyncTasksLauncher(repository, userId, syncSinceTimestamp, remoteChanges, null) as suspend CoroutineScope.() -> Any?)

        // Step 3: Record the sync timestamp
        val markTimestamp = System.currentTimeMillis()
        repository._lastSyncTimestamp.value = markTimestamp
        repository.prefs.edit().putLong(lastSyncKey, markTimestamp).apply()

        repository._syncStatus.value = SyncStatus.Idle(markTimestamp)
        Log.d("SyncRepository", "[Sync] Batch sync completed successfully for user $userId")
        return Result.success(Unit)
    } catch (e: CancellationException) {
        // Cancellation is rethrown so it is not shown as an Error status. The finally block still
        // releases the mutex.
        throw e
    } catch (e: Exception) {
        Log.e("SyncRepository", "[Sync] Cloud sync failed", e)
        val readable = ErrorFormatter.toReadableMessage(e)
        repository._syncStatus.value = SyncStatus.Error(readable)
        return Result.failure(e)
    } finally {
        repository.syncMutex.unlock()
    }
}
