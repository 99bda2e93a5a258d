/*
 * Streams one pack bundle over HTTP into a file, reporting progress both to the manager's state
 * (only while that pack is selected) and to a download notification. Progress is measured against
 * a combined total, so earlier completed bytes count toward this bundle's bar. Completion of the
 * coroutine's job cancels the HTTP call, and the written size must match expectedBytes.
 */
package com.veldafen.ai.data.voice

import download.DownloadNotificationHelper
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import okhttp3.Request
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext

internal suspend fun OfflineVoicePackManager.downloadPack(
    baseCompletedBytes: Long,
    totalBytes: Long,
    pack: VoicePackDefinition,
    taskId: String,
    title: String,
    url: String,
    bundle: File,
    expectedBytes: Long
) {
    // Starting fraction, e.g. 30 of 120 total bytes gives 0.25; a zero or unknown total shows 0.
    val baseProgress = if (totalBytes > 0L) {
        (baseCompletedBytes.toFloat() / totalBytes).coerceIn(0f, 1f)
    } else {
        0f
    }
    if (selectedPack.id == pack.id) {
        _state.value = stateFor(pack, VoicePackStatus.DOWNLOADING, baseProgress)
    }
    DownloadNotificationHelper.updateTask(
        context,
        taskId,
        title,
        baseProgress,
        baseCompletedBytes,
        totalBytes,
        "Downloading"
    )
    val request = Request.Builder()
        .url(url)
        .header("User-Agent", "LocalAI-Android/1.0")
        .build()
    val call = client.newCall(request)
    // Cancelling or completing the coroutine's job cancels the blocking OkHttp call, which
    // unblocks the read; the handler is disposed in finally so it doesn't outlive this download.
    val cancellation = coroutineContext.job.invokeOnCompletion {
        call.cancel()
    }
    try {
        call.execute().use { response ->
            if (!response.isSuccessful) throw IllegalStateException("Download failed (${response.code})")
            val body = response.body ?: throw IllegalStateException("Empty download")
            bundle.outputStream().buffered(512 * 1024).use { output ->
                val buffer = ByteArray(512 * 1024)
                var copiedBytes = 0L
                var lastProgressUpdate = 0L
                body.byteStream().use { input ->
                    while (true) {
                        // Checked on each chunk so cancellation stops the copy even while the read
                        // keeps returning data.
                        if (!coroutineContext.isActive) throw CancellationException("Download cancelled")
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        copiedBytes += read.toLong()
                        // Progress counts from the base, e.g. base 30 plus 60 copied of 120 gives
                        // 0.75.
                        val completedBytes = baseCompletedBytes + copiedBytes
                        val progress = if (totalBytes > 0L) {
                            (completedBytes.toFloat() / totalBytes).coerceIn(0f, 1f)
                        } else {
                            0f
                        }
                        // Since lastProgressUpdate starts at 0, the first chunk always publishes;
                        // after that there is at most one update per 250 ms.
                        val now = System.currentTimeMillis()
                        // Progress updates are throttled, except for the final chunk
                        if (now - lastProgressUpdate >= 250L || completedBytes == totalBytes) {
                            if (selectedPack.id == pack.id) {
                                _state.value = stateFor(pack, VoicePackStatus.DOWNLOADING, progress)
                            }
                            DownloadNotificationHelper.updateTask(
                                context,
                                taskId,
                                title,
                                progress,
                                completedBytes,
                                totalBytes,
                                "Downloading"
                            )
                            lastProgressUpdate = now
                        }
                    }
                }
                // Checked once the loop hits end of stream; a short or long body throws, and the
                // partial bundle file is left in place here.
                if (copiedBytes != expectedBytes) {
                    throw IllegalStateException("Downloaded speech pack has the wrong size")
                }
            }
        }
    } finally {
        cancellation.dispose()
    }
}
