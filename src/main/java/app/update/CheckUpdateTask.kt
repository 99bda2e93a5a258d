/*
 * Decides whether to query the update manifest, then publishes the result through the manager's
 * check state and shared preferences. A cached update is read first and can answer the call
 * without a network request; after that, a two-minute rate limit may skip the query. A fetched
 * update newer than the installed build is cached as JSON and reported as available; any other
 * fetched result clears the cache and reports up to date. Cancellation resets the state to Idle
 * and is rethrown, while other errors become an Error state and a failed Result.
 */
package app.update

import android.util.Log
import com.veldafen.ai.BuildConfig
import com.veldafen.ai.data.update.AppUpdateManagerImpl
import com.veldafen.ai.data.update.UpdateCheckOutcome
import com.veldafen.ai.domain.model.AppUpdateInfo
import com.veldafen.ai.domain.model.UpdateCheckState
import java.util.concurrent.CancellationException

class CheckUpdateTask(
    private val manager: AppUpdateManagerImpl,
    private val force: Boolean
) {

    suspend fun execute(): Result<AppUpdateInfo?> {
        val prefs = manager.prefs

        // Rate limiting: 1 check per 2 minutes
        val lastCheckMs = prefs.getLong("last_update_check_ms", 0L)
        val nowMs = System.currentTimeMillis()
        // Read firstCheckInProcess flag to determine if this is the first check since initialization
        val isFirstCheckCall = manager.isFirstCheckInProcess
        // The flag is cleared at once, so only the first call in the process bypasses the rate
        // limit below.
        manager.isFirstCheckInProcess = false

        val currentVersionName = BuildConfig.VERSION_NAME
        val currentBuildCode = BuildConfig.VERSION_CODE

        // Check SharedPreferences cache for a previously found update
        var cachedUpdate: AppUpdateInfo? = null
        val cachedJson = prefs.getString("cached_update_json", null)
        if (cachedJson != null) {
            cachedUpdate = manager.parseUpdateResponse(cachedJson)
            if (cachedUpdate != null) {
                val isNewerThanLocal = VersionComparator.isRemoteNewer(
                    currentVersionName, currentBuildCode,
                    cachedUpdate.versionCode, cachedUpdate.versionName
                )
                if (isNewerThanLocal) {
                    manager._checkState.value = UpdateCheckState.Available(cachedUpdate)
                    // If not forced and the update is mandatory, return the cached update without a network call
                    if (!force && cachedUpdate.isMandatory) {
                        // This early return skips both the network query and the timestamp update.
                        return Result.success(cachedUpdate)
                    }
                }
            }
        }

        val isCurrentlyAvailable = manager._checkState.value is UpdateCheckState.Available
        // Skips only when every condition holds. Example: lastCheckMs 1_000_000 and nowMs
        // 1_060_000 give 60_000 < 120_000, so the query is skipped. A zero timestamp means no
        // check was ever stored. A newer cached update already set Available above, so that case
        // always reaches the query.
        if (!force && !isFirstCheckCall && !isCurrentlyAvailable && (nowMs - lastCheckMs) < 120_000L && lastCheckMs > 0) {
            // runCatching keeps a throwing Log call from aborting the check.
            runCatching { Log.d("AppUpdateManager", "Update check skipped (within rate limit)") }
            // cachedUpdate may be null here.
            return Result.success(cachedUpdate)
        }

        val previousState = manager._checkState.value
        manager._checkState.value = UpdateCheckState.Checking

        try {
            // Any outcome other than Available or Failure restores the state held before Checking
            // and returns the cached update.
            val updateInfo = when (val outcome = manager.queryUpdateManifest(force)) {
                is UpdateCheckOutcome.Available -> manager.parseUpdateResponse(outcome.jsonString)
                is UpdateCheckOutcome.Failure -> throw outcome.error
                else -> return Result.success(cachedUpdate).also { manager._checkState.value = previousState }
            }
            // The timestamp is stored only after an Available outcome is parsed; a Failure throws
            // first, so it does not start a new rate-limit window.
            prefs.edit().putLong("last_update_check_ms", nowMs).apply()

            if (updateInfo != null) {
                val isNewer = VersionComparator.isRemoteNewer(
                    currentVersionName, currentBuildCode,
                    updateInfo.versionCode, updateInfo.versionName
                )
                if (isNewer) {
                    runCatching {
                        Log.i("AppUpdateManager", "Update available: v${updateInfo.versionName} (build ${updateInfo.versionCode}, mandatory=${updateInfo.isMandatory})")
                    }
                    prefs.edit().putString("cached_update_json", manager.serializeUpdateInfo(updateInfo)).apply()
                    manager._checkState.value = UpdateCheckState.Available(updateInfo)
                    return Result.success(updateInfo)
                }
            }

            runCatching { Log.d("AppUpdateManager", "App is up to date (current v$currentVersionName / build $currentBuildCode)") }
            // A null parse result also lands here and clears any cached JSON.
            prefs.edit().remove("cached_update_json").apply()
            manager._checkState.value = UpdateCheckState.UpToDate
            return Result.success(null)

        } catch (e: CancellationException) {
            // The Idle state is published before rethrowing, so observers do not stay on Checking.
            manager._checkState.value = UpdateCheckState.Idle
            throw e
        } catch (e: Exception) {
            runCatching { Log.w("AppUpdateManager", "Error checking for updates: ${e.message}") }
            manager._checkState.value = UpdateCheckState.Error(
                message = e.message ?: "Failed to check for updates"
            )
            return Result.failure(e)
        }
    }
}
