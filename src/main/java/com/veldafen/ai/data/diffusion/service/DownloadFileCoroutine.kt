/*
 * Streams one model file over HTTP into destFile through the service's client, and publishes
 * throttled progress to the shared download-state map and to the notification. The call is stored
 * in activeCalls under modelId so that the job's completion handler can cancel it. The finally
 * block disposes that handler and unregisters the call, whether the download returns or throws. If
 * fewer bytes arrive than the server announced, the partial file is deleted and an exception is
 * thrown.
 */
package com.veldafen.ai.data.diffusion.service

import okhttp3.Request
import com.veldafen.ai.data.diffusion.service.ModelDownloadService.DownloadState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.job
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

internal class DownloadFileCoroutine(
    private val url: String,
    private val service: ModelDownloadService,
    private val modelId: String,
    private val destFile: File,
    private val modelName: String
) {

    suspend fun run(scope: CoroutineScope) { val request = Request.Builder()
        .apply { url(url) }
        .build()

    val call = service.client.newCall(request)
    service.activeCalls[modelId] = call

    // Register cancellation listener
    val cancelHandle = scope.coroutineContext.job.invokeOnCompletion {
        call.cancel()
        service.activeCalls.remove(modelId)
    }

    try {
        // execute blocks the calling thread until the response headers arrive; use closes the
        // response on every exit path.
        call.execute().use { response ->
            if (!response.isSuccessful) {
                throw Exception("HTTP ${response.code}: Download failed")
            }

            val body = response.body ?: throw Exception("Response body is null")
            // contentLength is -1 when the server sends no length, which turns off both the
            // percentage and the final length check.
            val totalBytes = body.contentLength()

            // Ensure parent directory exists
            destFile.parentFile?.mkdirs()

            var downloadedBytes = 0L
            // Starting at 0 means the first chunk always publishes progress.
            var lastUpdateTime = 0L
            val bufferSize = 65536

            BufferedOutputStream(FileOutputStream(destFile)).use { output ->
                body.byteStream().buffered().use { input ->
                    val buffer = ByteArray(bufferSize)
                    var bytesRead: Int

                    while (input.read(buffer).also { bytesRead = it } != -1) {
                        output.write(buffer, 0, bytesRead)
                        downloadedBytes += bytesRead

                        // Update progress throttled to 250ms
                        val now = System.currentTimeMillis()
                        // Publishes at most once per 250 ms, plus on the chunk that reaches
                        // totalBytes, so the last state shows the full size.
                        if (now - lastUpdateTime >= 250 || downloadedBytes == totalBytes) {
                            // Example: 3,000,000 of 4,000,000 bytes gives 0.75, and the
                            // notification receives 75.
                            val progress = if (totalBytes > 0) (downloadedBytes.toFloat() / totalBytes).coerceIn(0f, 1f) else 0f
                            updateStates(progress, downloadedBytes, totalBytes)
                            service.updateNotification(modelId, modelName, progress * 100)
                            lastUpdateTime = now
                        }
                    }
                    output.flush()
                }
            }

            // Verify downloaded bytes match expected length
            if (totalBytes > 0 && downloadedBytes != totalBytes) {
                destFile.delete()
                throw Exception("Download incomplete: $downloadedBytes of $totalBytes bytes")
            }
        }
    } finally {
        cancelHandle.dispose()
        service.activeCalls.remove(modelId)
    }
}
    private fun updateStates(
        progress: Float,
        downloadedBytes: Long,
        totalBytes: Long,
    ) {
        ModelDownloadService._downloadStates.update { currentMap ->
            currentMap +
                (
                    modelId to
                        DownloadState.Downloading(
                            modelId = modelId,
                            progress = progress,
                            downloadedBytes = downloadedBytes,
                            totalBytes = totalBytes,
                        )
                )
        }
    }
}
