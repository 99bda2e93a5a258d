/*
 * Checks a release feed over HTTP for a newer build, downloads its APK with progress, optionally
 * verifies a SHA-256 digest, and hands the file to the system installer. checkForUpdates drives
 * queryUpdateManifest, which throttles by a stored timestamp and sends a stored ETag;
 * parseUpdateResponse then turns either a manifest object or a releases-API object, or the first
 * element of an array, into AppUpdateInfo. Results are published through two StateFlows:
 * checkState for checks, and downloadState for downloadUpdate progress through to ReadyToInstall.
 * A newer release is cached in SharedPreferences via serializeUpdateInfo, so the init block can
 * restore Available at startup.
 */
package com.veldafen.ai.data.update

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import androidx.core.content.FileProvider
import app.domain.UpdateManager
import app.update.VersionComparator
import com.veldafen.ai.BuildConfig
import com.veldafen.ai.domain.model.AppUpdateInfo
import com.veldafen.ai.domain.model.UpdateCheckState
import com.veldafen.ai.domain.model.UpdateDownloadState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.security.MessageDigest

/**
 * Implementation of [UpdateManager] that handles querying the GitHub API,
 * parsing release metadata JSON, tracking downloading status via streams,
 * and launching system package installers.
 */
class AppUpdateManagerImpl(
    internal val context: Context,
    internal val okHttpClient: OkHttpClient
) : UpdateManager {

    /**
     * Preference keys and tuning values shared by the check, cache and download paths; both
     * throttles compare against AUTO_CHECK_RESUME_INTERVAL_MS, which is 120,000 ms.
     */
    companion object {
        private const val TAG = "AppUpdateManager"
        // Latest-release endpoint of the releases repository
        private const val GITHUB_RELEASE_API_URL = "https://api.github.com/repos/example-owner/example-releases/releases/latest"
        // List-releases endpoint, requested with If-None-Match
        private const val GITHUB_RELEASES_LIST_URL = "https://api.github.com/repos/example-owner/example-releases/releases"
        // 2-minute cooldown between update checks
        private const val AUTO_CHECK_RESUME_INTERVAL_MS = 2L * 60L * 1000L
        /**
         * Holds manifest-shaped JSON from serializeUpdateInfo for a release found to be newer; it
         * is read back in init and removed by dismissUpdate.
         */
        private const val KEY_CACHED_UPDATE_JSON = "cached_update_json"
        /**
         * Epoch milliseconds of the last successful or 304 response; failures leave it unchanged,
         * so a failed check can be retried at once. A missing value reads as 0, which always falls
         * outside the interval.
         */
        private const val KEY_LAST_UPDATE_CHECK_MS = "last_update_check_ms"
        /**
         * ETag of the last successful release-list response, sent back as If-None-Match on the
         * next request.
         */
        private const val KEY_CACHED_RELEASE_ETAG = "cached_release_etag"
        /**
         * Chunk size for both the download copy loop and hashing; each downloaded chunk emits one
         * progress state.
         */
        private const val BUFFER_SIZE = 8192
    }

    /**
     * Opened on first use; the init block reads the same preferences file directly.
     */
    internal val prefs by lazy { context.getSharedPreferences("app_update_prefs", Context.MODE_PRIVATE) }

    @Volatile
    internal var isFirstCheckInProcess: Boolean = true

    /**
     * Assigned in init because its starting value depends on the cached manifest.
     */
    internal val _checkState: MutableStateFlow<UpdateCheckState>
    override val checkState: StateFlow<UpdateCheckState>

    /**
     * Starts Idle and changes only through downloadUpdate and resetDownloadState.
     */
    internal val _downloadState = MutableStateFlow<UpdateDownloadState>(UpdateDownloadState.Idle)
    override val downloadState: StateFlow<UpdateDownloadState> = _downloadState.asStateFlow()

    /**
     * Restores a previously found update without network access: the cached manifest is parsed
     * through Path 1 of parseUpdateResponse and shown as Available only if it is still newer than
     * the running build, so after upgrading to that release the state starts Idle.
     * parseUpdateResponse reads no instance state, so calling it before _checkState is assigned
     * works.
     */
    init {
        val localPrefs = context.getSharedPreferences("app_update_prefs", Context.MODE_PRIVATE)
        val cachedJson = localPrefs.getString(KEY_CACHED_UPDATE_JSON, null)
        val initialInfo = cachedJson?.let { parseUpdateResponse(it) }
        val currentVersionCode = BuildConfig.VERSION_CODE
        val initialState = if (initialInfo != null &&
            VersionComparator.isRemoteNewer(BuildConfig.VERSION_NAME, currentVersionCode, initialInfo.versionCode, initialInfo.versionName)) {
            UpdateCheckState.Available(initialInfo)
        } else {
            UpdateCheckState.Idle
        }
        _checkState = MutableStateFlow(initialState)
        checkState = _checkState.asStateFlow()
    }

    /**
     * Reports whether the given context's app may install packages; installUpdate sends the user
     * to settings when this is false.
     */
    override fun canRequestPackageInstalls(context: Context): Boolean {
        return context.packageManager.canRequestPackageInstalls()
    }

    /**
     * Nothing else returns downloadState to Idle; Error and ReadyToInstall persist until this call
     * or a new download.
     */
    override fun resetDownloadState() {
        _downloadState.value = UpdateDownloadState.Idle
    }

    /**
     * Mandatory updates cannot be dismissed; otherwise the cached manifest is dropped so the next
     * launch starts Idle, though a later check can find the same release again.
     */
    override fun dismissUpdate() {
        val info = (_checkState.value as? UpdateCheckState.Available)?.info
        if (info != null && info.isMandatory) {
            return
        }
        prefs.edit().remove(KEY_CACHED_UPDATE_JSON).apply()
        _checkState.value = UpdateCheckState.Idle
    }



    /**
     * Fetches the release list on the IO dispatcher, since OkHttp's execute blocks, and maps the
     * result to an outcome: Skipped when throttled, Cooldown on 304, Failure on HTTP errors or any
     * exception, and Available with the raw body otherwise. It neither parses the body nor touches
     * checkState.
     */
    internal suspend fun queryUpdateManifest(force: Boolean = false): UpdateCheckOutcome = withContext(Dispatchers.IO) {
        // Throttle: unless forced, skip when the last check is within the resume interval
        if (!force && _checkState.value !is UpdateCheckState.Available) {
            val lastCheckMs = prefs.getLong(KEY_LAST_UPDATE_CHECK_MS, 0L)
            val intervalMs = AUTO_CHECK_RESUME_INTERVAL_MS
            // While an update is Available this throttle is bypassed, because checkForUpdates
            // applies its own. Example: a last check 60,000 ms ago gives 60,000 < 120,000, so
            // Skipped; with no stored time the difference is the full clock value and the request
            // goes out.
            if (System.currentTimeMillis() - lastCheckMs < intervalMs) {
                return@withContext UpdateCheckOutcome.Skipped
            }
        }

        var response: Response? = null
        try {
            // A blank or missing ETag sends an unconditional request.
            val storedEtag = prefs.getString(KEY_CACHED_RELEASE_ETAG, null)
            val reqBuilder = Request.Builder()
                .url(GITHUB_RELEASES_LIST_URL)
                .addHeader("Accept", "application/json")
                .addHeader("User-Agent", "Orus-App")
            if (!storedEtag.isNullOrBlank()) {
                reqBuilder.addHeader("If-None-Match", storedEtag)
            }
            val request = reqBuilder.build()

            // Call OkHttp (blocking call, run on the IO dispatcher)
            response = okHttpClient.newCall(request).execute()
            // Among non-2xx codes only 304 counts as success, and only it refreshes the timestamp.
            if (!response.isSuccessful) {
                // 304 Not Modified: release list unchanged since last check.
                // Update last-check timestamp and return cooldown so caller skips version comparison.
                if (response.code == 304) {
                    prefs.edit()
                        .putLong(KEY_LAST_UPDATE_CHECK_MS, System.currentTimeMillis())
                        .apply()
                    return@withContext UpdateCheckOutcome.Cooldown
                }
                // Failure: server returned a non-2xx code
                return@withContext UpdateCheckOutcome.Failure(RuntimeException("HTTP Error ${response.code}"))
            }

            // Read JSON: read response body
            val jsonString = response.body!!.string()

            // Save new ETag for next request
            val newEtag = response.header("ETag")
            if (!newEtag.isNullOrBlank()) {
                prefs.edit().putString(KEY_CACHED_RELEASE_ETAG, newEtag).apply()
            }

            // First successful fetch: immediately set isFirstCheckInProcess = false
            // Update last check: write timestamp to apply the cooldown
            isFirstCheckInProcess = false
            // Written only after the body was read, so a failed read leaves the next check
            // unthrottled.
            prefs.edit()
                .putLong(KEY_LAST_UPDATE_CHECK_MS, System.currentTimeMillis())
                .apply()

            // Return: UpdateCheckOutcome.Available containing result JSON
            return@withContext UpdateCheckOutcome.Available(jsonString)
        } catch (e: Exception) {
            // Catch exception: catch any exception including timeouts
            return@withContext UpdateCheckOutcome.Failure(e)
        } finally {
            // Runs on every return path, including the early 304 and error returns.
            response?.close()
        }
    }

    /**
     * Drives one check and maps its outcome onto checkState; the returned Result is a failure only
     * for Failure outcomes and unparseable metadata.
     */
    override suspend fun checkForUpdates(force: Boolean): Result<Unit> = withContext(Dispatchers.IO) {
        // Debug builds and forced calls skip this shortcut; otherwise an Available update checked
        // within the interval is kept without any request.
        if (!force && !BuildConfig.DEBUG) {
            val cachedInfo = (_checkState.value as? UpdateCheckState.Available)?.info
            if (cachedInfo != null && System.currentTimeMillis() - prefs.getLong(KEY_LAST_UPDATE_CHECK_MS, 0L) < AUTO_CHECK_RESUME_INTERVAL_MS
            ) {
                return@withContext Result.success(Unit)
            }
        }

        // Saved so that Skipped and Cooldown can restore the state shown before; an Available
        // state is never replaced by Checking, so a visible update does not flicker away.
        val previousState = _checkState.value
        if (_checkState.value is UpdateCheckState.Available) {
            _checkState.value = _checkState.value
        } else {
            _checkState.value = UpdateCheckState.Checking
        }

        // force is passed on so that a forced check also bypasses the timestamp throttle in
        // queryUpdateManifest.
        when (val outcome = queryUpdateManifest(force)) {
            is UpdateCheckOutcome.Skipped -> {
                _checkState.value = previousState
                Result.success(Unit)
            }
            is UpdateCheckOutcome.Cooldown -> {
                // Silent cooldown: preserve whatever state is currently shown
                _checkState.value = previousState
                Result.success(Unit)
            }
            is UpdateCheckOutcome.Failure -> {
                // An update already on screen survives a failed check instead of turning into an
                // error.
                if (_checkState.value !is UpdateCheckState.Available) {
                    _checkState.value = UpdateCheckState.Error(outcome.error.message ?: outcome.error.toString())
                }
                Result.failure(outcome.error)
            }
            is UpdateCheckOutcome.Available -> {
                // Only a newer release is cached; an equal or older one becomes UpToDate.
                val info = parseUpdateResponse(outcome.jsonString)
                if (info != null) {
                    val currentVersionCode = BuildConfig.VERSION_CODE
                    if (VersionComparator.isRemoteNewer(BuildConfig.VERSION_NAME, currentVersionCode, info.versionCode, info.versionName)) {
                        prefs.edit().putString(KEY_CACHED_UPDATE_JSON, serializeUpdateInfo(info)).apply()
                        _checkState.value = UpdateCheckState.Available(info)
                    } else {
                        _checkState.value = UpdateCheckState.UpToDate
                    }
                    Result.success(Unit)
                } else {
                    val error = RuntimeException("Failed to parse release metadata")
                    if (_checkState.value !is UpdateCheckState.Available) {
                        _checkState.value = UpdateCheckState.Error(error.message.orEmpty())
                    }
                    Result.failure(error)
                }
            }
        }
    }

    /**
     * Turns a JSON string into AppUpdateInfo, or null when the input matches neither known shape
     * or anything throws, such as malformed JSON or a non-object element. An array, as the list
     * endpoint returns, is reduced to its first element; an empty array gives null.
     */
    internal fun parseUpdateResponse(jsonString: String): AppUpdateInfo? {
        return try {
            val jsonElement = Json.decodeFromString<JsonElement>(jsonString)
            val root = if (jsonElement is JsonArray) {
                jsonElement.firstOrNull()?.jsonObject ?: return null
            } else {
                jsonElement.jsonObject
            }

            // Path 1 — update manifest with explicit fields
            if (root.containsKey("versionCode") && root.containsKey("apkUrl")) {
                // Path 1 also reads the cache written by serializeUpdateInfo. A non-integer
                // versionCode rejects the whole manifest, while missing optional fields fall back
                // to "1.0", "", 0, null and false.
                val versionCode = root["versionCode"]?.jsonPrimitive?.intOrNull ?: return null
                val versionName = root["versionName"]?.jsonPrimitive?.contentOrNull ?: "1.0"
                val releaseNotes = root["releaseNotes"]?.jsonPrimitive?.contentOrNull ?: ""
                val apkUrl = root["apkUrl"]?.jsonPrimitive?.contentOrNull ?: return null
                val apkSize = root["apkSize"]?.jsonPrimitive?.longOrNull ?: 0L
                // Blank strings become null, so verification and publishedAt are treated as
                // absent.
                val sha256 = root["sha256"]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() }
                val isMandatory = root["isMandatory"]?.jsonPrimitive?.booleanOrNull ?: false
                val publishedAt = root["publishedAt"]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() }

                return AppUpdateInfo(
                    versionCode = versionCode,
                    versionName = versionName,
                    releaseNotes = releaseNotes,
                    apkUrl = apkUrl,
                    apkSize = apkSize,
                    sha256 = sha256,
                    isMandatory = isMandatory,
                    publishedAt = publishedAt
                )
            }

            // Path 2 — GitHub Release Response
            if (root.containsKey("tag_name") && root.containsKey("assets")) {
                // Path 2 maps a releases-API object; tag_name must be a string or the result is
                // null.
                val tagName = root["tag_name"]?.jsonPrimitive?.contentOrNull ?: return null
                val body = root["body"]?.jsonPrimitive?.contentOrNull ?: ""
                val publishedAt = root["published_at"]?.jsonPrimitive?.contentOrNull ?: ""

                var apkUrl = ""
                var apkSize = 0L
                var digest: String? = null

                val assets = root["assets"]?.jsonArray
                if (assets != null) {
                    // Takes the first asset whose name ends in .apk in any case; without one,
                    // apkUrl stays blank and the release is rejected.
                    for (assetElem in assets) {
                        val asset = assetElem.jsonObject
                        val assetName = asset["name"]?.jsonPrimitive?.contentOrNull ?: ""
                        if (assetName.endsWith(".apk", ignoreCase = true)) {
                            apkUrl = asset["browser_download_url"]?.jsonPrimitive?.contentOrNull ?: ""
                            apkSize = asset["size"]?.jsonPrimitive?.longOrNull ?: 0L
                            digest = asset["digest"]?.jsonPrimitive?.contentOrNull
                            break
                        }
                    }
                }

                if (apkUrl.isBlank()) return null

                // Calculate version code: 1.0.3 -> 10003
                val parsed = VersionComparator.parseVersion(tagName)
                // parseVersion's triple is packed into one number: (1, 0, 3) gives 1*10000 + 0*100
                // + 3 = 10003, and an unparseable tag gives 1.
                val calculatedVersionCode = if (parsed != null) {
                    parsed.first * 10000 + parsed.second * 100 + parsed.third
                } else {
                    1
                }

                // Parse SHA-256
                var sha256: String? = digest?.removePrefix("sha256:")
                // The asset digest is used only when exactly 64 characters remain after a leading
                // "sha256:" prefix is dropped.
                if (sha256?.length != 64) {
                    sha256 = null
                }

                // Fallback: the release notes may carry the hash, for example "SHA-256: " followed
                // by 64 hex digits. The regex matches sha256 or sha-256 in any case, followed by a
                // colon or whitespace. No match leaves sha256 null, which skips verification
                // later.
                if (sha256.isNullOrBlank()) {
                    val regex = "(?i)(?:sha256|sha-256)[:\\s]+([a-fA-F0-9]{64})".toRegex()
                    val match = regex.find(body)
                    sha256 = match?.groupValues?.get(1)
                }

                // The marker is matched anywhere in the notes and in any case, so "[MANDATORY]"
                // also counts.
                val isMandatory = body.contains("[mandatory]", ignoreCase = true)

                // versionName drops one leading v or V, so "v1.0.3" becomes "1.0.3"; a missing
                // published_at becomes "" here, which serializeUpdateInfo stores and Path 1 turns
                // back into null.
                return AppUpdateInfo(
                    versionCode = calculatedVersionCode,
                    versionName = tagName.removePrefix("v").removePrefix("V"),
                    releaseNotes = body,
                    apkUrl = apkUrl,
                    apkSize = apkSize,
                    sha256 = sha256,
                    isMandatory = isMandatory,
                    publishedAt = publishedAt
                )
            }

            // Neither the manifest keys nor the release keys are present.
            null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Downloads info.apkUrl into cache/updates, publishing Downloading, then Verifying when a hash
     * is known, then ReadyToInstall or Error. On any failure after the request starts, the partial
     * file is deleted and Result.failure is returned.
     */
    override suspend fun downloadUpdate(info: AppUpdateInfo): Result<Unit> = withContext(Dispatchers.IO) {
        val updateDir = File(context.cacheDir, "updates")
        if (!updateDir.exists() && !updateDir.mkdirs()) return@withContext Result.failure(IOException("Failed to create update cache directory"))

        // Cleanup previous downloads
        updateDir.listFiles()?.forEach { file ->
            if (file.name.startsWith("Orus-") && file.name.endsWith(".apk")) {
                // Earlier APKs with the same prefix are removed first, so at most one downloaded
                // update stays in the directory.
                file.delete()
            }
        }

        val targetFile = File(updateDir, "Orus-${info.versionName}.apk")
        
        try {
            val request = Request.Builder()
                .url(info.apkUrl)
                .get()
                .build()

            // use closes the response even on the early HTTP-error return; the target file is not
            // yet opened at that point, so nothing is left behind.
            okHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    _downloadState.value = UpdateDownloadState.Error("Download failed: HTTP ${response.code}")
                    return@withContext Result.failure(IOException("Download failed: HTTP ${response.code}"))
                }

                val body = response.body!!
                // contentLength returns -1 when the length is unknown, so the manifest's apkSize
                // is used instead; if both are 0, only the initial Downloading state is emitted.
                val totalBytes = body.contentLength().takeIf { it > 0 } ?: info.apkSize
                _downloadState.value = UpdateDownloadState.Downloading(0L, totalBytes, 0f)

                targetFile.outputStream().use { output ->
                    body.byteStream().use { input ->
                        var bytesCopied: Long = 0
                        val buffer = ByteArray(BUFFER_SIZE)
                        var bytes = input.read(buffer)
                        while (bytes >= 0) {
                            output.write(buffer, 0, bytes)
                            bytesCopied += bytes
                            if (totalBytes > 0) {
                                // Fraction of bytes done: for example, 4,194,304 of 16,777,216
                                // bytes gives 0.25.
                                _downloadState.value = UpdateDownloadState.Downloading(bytesCopied, totalBytes, bytesCopied.toFloat() / totalBytes)
                            }
                            bytes = input.read(buffer)
                        }
                    }
                }
            }

            // Verification runs only when a hash is known; a mismatch deletes the file, so a
            // corrupt APK is never reported as ReadyToInstall.
            if (!info.sha256.isNullOrBlank()) {
                _downloadState.value = UpdateDownloadState.Verifying
                val actualSha = calculateSha256(targetFile)
                // The comparison ignores case because calculateSha256 returns lowercase hex while
                // the release may list uppercase; a hashing failure returns "", which never equals
                // the non-blank expected value.
                if (!actualSha.equals(info.sha256, ignoreCase = true)) {
                    targetFile.delete()
                    val mismatchError = IOException("SHA-256 Checksum Verification Failed: Expected ${info.sha256}, got $actualSha")
                    _downloadState.value = UpdateDownloadState.Error(mismatchError.message.orEmpty())
                    return@withContext Result.failure(mismatchError)
                }
            }

            _downloadState.value = UpdateDownloadState.ReadyToInstall(targetFile, info)
            Result.success(Unit)
        } catch (e: Exception) {
            // Removes a partial file left by a failed read, write or hash check.
            if (targetFile.exists()) {
                targetFile.delete()
            }
            _downloadState.value = UpdateDownloadState.Error(e.message ?: e.toString())
            Result.failure(e)
        }
    }

    /**
     * Streams the file through SHA-256 in BUFFER_SIZE chunks and returns 64 lowercase hex
     * characters, two per digest byte, or "" if reading fails.
     */
    internal fun calculateSha256(file: File): String {
        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            file.inputStream().use { input ->
                val buffer = ByteArray(BUFFER_SIZE)
                var bytes = input.read(buffer)
                while (bytes >= 0) {
                    digest.update(buffer, 0, bytes)
                    bytes = input.read(buffer)
                }
            }
            digest.digest().joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            ""
        }
    }


    /**
     * Launches the system installer for a file from downloadUpdate. A missing or zero-length file
     * fails with no side effects; without the install permission, the app's unknown-sources
     * settings screen opens and the call fails, so the caller must call again after the user
     * grants it.
     */
    override fun installUpdate(context: Context, apkFile: File): Result<Unit> {
        return try {
            if (!apkFile.exists() || apkFile.length() == 0L) {
                return Result.failure(IllegalStateException("APK file does not exist or is empty"))
            }

            // Verify Android settings permission
            if (!canRequestPackageInstalls(context)) {
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                    data = Uri.parse("package:${context.packageName}")
                    // NEW_TASK is required when starting an activity from a context that is not an
                    // Activity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
                return Result.failure(SecurityException("Unknown app sources permission required"))
            }

            // Expose the APK through FileProvider
            val authority = "${context.packageName}.fileprovider"
            // The authority must match a FileProvider declared for this package whose paths cover
            // the cache updates directory; otherwise getUriForFile throws and the catch returns a
            // failure.
            val apkUri = FileProvider.getUriForFile(context, authority, apkFile)

            // Dispatch Standard System Installer Intent
            val installIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(apkUri, "application/vnd.android.package-archive")
                // Lets the installer read the content URI without file access of its own.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            context.startActivity(installIntent)
            Result.success(Unit)
        } catch (e: Exception) {
            // runCatching keeps a logging error from escaping, so the original exception is still
            // the one returned.
            runCatching { Log.e(TAG, "Failed to launch package installer", e) }
            Result.failure(e)
        }
    }

    /**
     * Serializes an AppUpdateInfo object back to a JSON string with the
     * fields read by [parseUpdateResponse].
     */
    internal fun serializeUpdateInfo(info: AppUpdateInfo): String {
        // Writes manifest keys so that parseUpdateResponse takes Path 1 when init reloads the
        // cache. releaseNotes and apkUrl go through Json.encodeToString, which adds quotes and
        // escapes; the other strings are placed between plain quotes.
        val sb = StringBuilder()
        sb.append("{")
        sb.append("\"versionCode\":${info.versionCode},")
        sb.append("\"versionName\":\"${info.versionName}\",")
        sb.append("\"releaseNotes\":${Json.encodeToString(kotlinx.serialization.serializer<String>(), info.releaseNotes)},")
        sb.append("\"apkUrl\":${Json.encodeToString(kotlinx.serialization.serializer<String>(), info.apkUrl)},")
        sb.append("\"apkSize\":${info.apkSize},")
        if (info.sha256 != null) sb.append("\"sha256\":\"${info.sha256}\",")
        sb.append("\"isMandatory\":${info.isMandatory},")
        if (info.publishedAt != null) sb.append("\"publishedAt\":\"${info.publishedAt}\",")
        // Drops the comma left by the last field written; for example, with publishedAt null the
        // text ends in "isMandatory":false, and becomes ...false}.
        if (sb.endsWith(",")) sb.setLength(sb.length - 1)
        sb.append("}")
        return sb.toString()
    }
}
