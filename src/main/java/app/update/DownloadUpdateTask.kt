/*
 * Downloads the update APK into an updates folder under the app cache, reusing an earlier file
 * when it still matches the expected size and hash. The body streams into a temporary file while
 * the same bytes feed a SHA-256 digest, so verification needs no second read. Progress,
 * verification, readiness or error are published to the manager's download state in that order.
 * The temporary file is deleted on failure or cancellation, and only a verified file is moved to
 * the versioned target name and returned.
 */
package app.update

import android.util.Log
import com.veldafen.ai.data.update.AppUpdateManagerImpl
import com.veldafen.ai.domain.model.AppUpdateInfo
import com.veldafen.ai.domain.model.UpdateDownloadState
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import okhttp3.Request

class DownloadUpdateTask(
    private val updateManager: AppUpdateManagerImpl,
    private val updateInfo: AppUpdateInfo
) {

    suspend fun execute(): Result<File> {
        val updatesDir = File(updateManager.context.cacheDir, "updates").apply {
            if (!exists()) mkdirs()
        }

        // File names depend only on versionCode, so a retry for the same build finds the earlier
        // file.
        val targetFile = File(updatesDir, "sample_update_${updateInfo.versionCode}.apk")
        val tempFile = File(updatesDir, "sample_update_${updateInfo.versionCode}.tmp")

        // Cache check: If file exists and matches expected size/hash, return immediately
        if (targetFile.exists() && targetFile.length() > 0) {
            // A size or hash that is not given (apkSize ≤ 0, blank sha256) counts as matching.
            // With neither given, any non-empty file is reused.
            val isSizeMatch = if (updateInfo.apkSize > 0) {
                targetFile.length() == updateInfo.apkSize
            } else true

            val isHashMatch = if (!updateInfo.sha256.isNullOrBlank()) {
                val actualHash = updateManager.calculateSha256(targetFile)
                actualHash.equals(updateInfo.sha256.trim(), ignoreCase = true)
            } else true

            if (isSizeMatch && isHashMatch) {
                runCatching { Log.i("AppUpdateManager", "Existing verified complete APK found; skipping download") }
                val finalState = UpdateDownloadState.ReadyToInstall(targetFile, updateInfo)
                updateManager._downloadState.value = finalState
                return Result.success(targetFile)
            }
        }

        return try {
            // Progress starts at 0, with the manifest size as the total.
            updateManager._downloadState.value = UpdateDownloadState.Downloading(0, updateInfo.apkSize, 0f)

            val request = Request.Builder()
                .url(updateInfo.apkUrl)
                .addHeader("User-Agent", "Sample-App/1.0.5")
                .build()

            // OkHttp's execute() blocks the calling thread until the response headers arrive.
            val response = updateManager.okHttpClient.newCall(request).execute()
            if (!response.isSuccessful) {
                response.close()
                throw IllegalStateException("Download failed with HTTP code ${response.code}")
            }

            val body = response.body ?: throw IllegalStateException("Empty response body")
            // Falls back to the manifest size when the server reports no positive length, such as
            // -1 when the length is unknown.
            val contentLength = if (body.contentLength() > 0) body.contentLength() else updateInfo.apkSize

            val digest = MessageDigest.getInstance("SHA-256")

            body.byteStream().use { input ->
                tempFile.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var bytesRead: Int
                    var totalBytesRead = 0L
                    var lastProgressUpdateTime = 0L

                    while (input.read(buffer).also { bytesRead = it } != -1) {
                        output.write(buffer, 0, bytesRead)
                        digest.update(buffer, 0, bytesRead)
                        totalBytesRead += bytesRead

                        val currentTime = System.currentTimeMillis()
                        // Throttles updates to one per 100 ms, plus the chunk that reaches the
                        // exact length. Because lastProgressUpdateTime starts at 0, the first
                        // chunk always reports. Example: 250_000 of 1_000_000 bytes gives a
                        // progress of 0.25.
                        if (currentTime - lastProgressUpdateTime >= 100 || totalBytesRead == contentLength) {
                            val progress = if (contentLength > 0) {
                                (totalBytesRead.toFloat() / contentLength).coerceIn(0f, 1f)
                            } else 0f

                            updateManager._downloadState.value = UpdateDownloadState.Downloading(
                                bytesDownloaded = totalBytesRead,
                                totalBytes = contentLength,
                                progress = progress
                            )
                            lastProgressUpdateTime = currentTime
                        }
                    }
                    output.flush()
                }
            }

            // SHA-256 verification
            updateManager._downloadState.value = UpdateDownloadState.Verifying

            val expectedHash = updateInfo.sha256
            if (!expectedHash.isNullOrBlank()) {
                val actualHashBytes = digest.digest()
                // The 32 digest bytes become 64 lowercase hex characters, which are compared with
                // the trimmed expected value ignoring case.
                val actualHash = actualHashBytes.joinToString("", transform = formatHexByte)

                if (!actualHash.equals(expectedHash.trim(), ignoreCase = true)) {
                    // The unverified bytes are removed before returning, so a later call finds no
                    // partial data.
                    tempFile.delete()
                    val errorMsg = "SHA-256 mismatch! Expected: $expectedHash, Got: $actualHash"
                    runCatching { Log.e("AppUpdateManager", errorMsg) }
                    updateManager._downloadState.value = UpdateDownloadState.Error(
                        "Security verification failed (Checksum mismatch)"
                    )
                    return Result.failure(SecurityException(errorMsg))
                }
            }

            // Move temp file to final target
            if (targetFile.exists()) targetFile.delete()
            // renameTo returns false instead of throwing. In that case the file is copied over the
            // target and the temporary copy is removed.
            val renamed = tempFile.renameTo(targetFile)
            if (!renamed) {
                tempFile.copyTo(targetFile, overwrite = true)
                tempFile.delete()
            }

            val successState = UpdateDownloadState.ReadyToInstall(targetFile, updateInfo)
            updateManager._downloadState.value = successState
            Result.success(targetFile)

        } catch (e: CancellationException) {
            // Cancellation clears the partial file, resets the state to Idle and is rethrown.
            tempFile.delete()
            updateManager._downloadState.value = UpdateDownloadState.Idle
            throw e
        } catch (e: Exception) {
            // Any other error also discards the partial file, and its message becomes the Error
            // state.
            tempFile.delete()
            runCatching { Log.e("AppUpdateManager", "Failed to download update", e) }
            updateManager._downloadState.value = UpdateDownloadState.Error(
                message = e.message ?: "Download failed"
            )
            Result.failure(e)
        }
    }
}
