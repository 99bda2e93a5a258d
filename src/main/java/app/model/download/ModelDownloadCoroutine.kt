/*
 * Downloads every file a model needs from a repository into local storage, publishing progress
 * both to the shared download state map and to the foreground download service. It first settles
 * the file list, falling back to the GGUF file plus an optional projector, and asks the server for
 * any sizes that are not known. It then downloads the files one at a time, turning a running byte
 * count into a single overall progress value. On success it writes a manifest, invalidates the
 * local models cache and marks the download completed. Cancellation clears the model's state and
 * rethrows, any other exception records a Failed state, and the active job entry is removed in
 * every case.
 */
package app.model.download

import android.util.Log
import com.veldafen.ai.data.download.DownloadForegroundService
import com.veldafen.ai.data.repository.AIModelRepositoryImpl
import com.veldafen.ai.domain.model.DownloadState
import com.veldafen.ai.domain.model.ModelInfo
import com.veldafen.ai.domain.model.RemoteModelFile
import com.veldafen.ai.domain.model.RemoteModelFileRole
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

internal suspend fun AIModelRepositoryImpl.downloadModel(
        info: ModelInfo,
        repoId: String
) {
    try {
        // Publishes zero progress before any network call, so the model's state shows the download
        // at once even while sizes are still being looked up.
        _downloadStates.update { states -> states + (info.id to DownloadState.InProgress(0f)) }
        // A negative or unknown advertised size is clamped to 0 so the notification never shows a
        // negative total.
        DownloadForegroundService.updateTask(
            context,
            "llm_${info.id}",
            info.name,
            0f,
            0L,
            maxOf(info.fileSizeBytes, 0L),
            "Downloading"
        )
            // Older model entries list no remote files; derive them from the GGUF and projector names.
            val remoteFiles = info.remoteFiles.ifEmpty {
                buildList {
                    add(
                            RemoteModelFile(
                                    remotePath = info.ggufFileName,
                                    localRelativePath = info.ggufFileName,
                                    sizeBytes = info.fileSizeBytes,
                                    role = RemoteModelFileRole.Main
                            )
                    )
                    info.mmprojFilename?.let { mmproj ->
                        add(
                                RemoteModelFile(
                                        remotePath = mmproj,
                                        localRelativePath = mmproj,
                                        role = RemoteModelFileRole.Projector
                                )
                        )
                    }
                }
            }
            // Ask the server for sizes that are not known up front.
            val resolvedFiles = remoteFiles.map { file ->
                if (file.sizeBytes > 0L) file else {
                    // Files whose size is still not positive after this lookup keep their old
                    // value and add nothing to the total below.
                    val remoteInfo = fetchRemoteFileInfo(
                        buildDownloadUrl(repoId, file.remotePath)
                    )
                    if (remoteInfo.sizeBytes > 0L) file.copy(sizeBytes = remoteInfo.sizeBytes) else file
                }
            }
            // For example, a 3,000-byte main file plus a 1,000-byte projector gives a total of
            // 4,000. If the projector's size were unknown, the total would be 3,000 and its bytes
            // would push the ratio past 1, which is why progress is clamped with coerceIn.
            val totalBytes = resolvedFiles.sumOf { it.sizeBytes.coerceAtLeast(0L) }
            // Holds the sizes of the files already finished. The progress callback adds the
            // current file's bytes to it, so 500 bytes into the projector above gives 3,500 /
            // 4,000 = 0.875.
            var downloadedBeforeFile = 0L
            var completedFiles = 0
            var mainFile: File? = null

            for (remoteFile in resolvedFiles) {
                val downloadedFile = downloadRequiredFile(
                    repoId = repoId,
                    remotePath = remoteFile.remotePath,
                    localRelativePath = remoteFile.localRelativePath,
                    expectedSizeBytes = remoteFile.sizeBytes,
                    onProgress = { bytesDownloaded, currentFileBytes ->
                        val completedBytes = downloadedBeforeFile + currentFileBytes.coerceAtLeast(0L)
                        _downloadStates.update { states ->
                            states + (info.id to DownloadState.InProgress(
                                progress = if (totalBytes > 0) {
                                    (completedBytes.toFloat() / totalBytes.toFloat()).coerceIn(0f, 1f)
                                } else {
                                    // With no known size at all, progress stays at 0 rather than
                                    // dividing by zero.
                                    0f
                                }
                            ))
                        }
                        DownloadForegroundService.updateTask(
                            context,
                            "llm_${info.id}",
                            info.name,
                            if (totalBytes > 0) {
                                (completedBytes.toFloat() / totalBytes.toFloat()).coerceIn(0f, 1f)
                            } else {
                                0f
                            },
                            completedBytes,
                            totalBytes,
                            "Downloading file ${completedFiles + 1} of ${remoteFiles.size}"
                        )
                    }
                )
                // Only a file with the Main role becomes the returned model file. If more than one
                // has that role, the last one wins.
                if (remoteFile.role == RemoteModelFileRole.Main) mainFile = downloadedFile
                // Advances by the declared size rather than the bytes actually written, so a file
                // of unknown size adds nothing here.
                downloadedBeforeFile += remoteFile.sizeBytes.coerceAtLeast(0L)
                completedFiles += 1
            }

            // This IOException is caught by the general handler below and becomes a Failed state.
            val downloadedFile = mainFile ?: throw IOException("The selected model has no primary GGUF file.")
            // The manifest is written from remoteFiles, the list as it was before sizes were
            // fetched from the server.
            if (remoteFiles.isNotEmpty()) writeModelManifest(info.copy(remoteFiles = remoteFiles), downloadedFile)
            invalidateLocalModelsCache()
            _downloadStates.update { states ->
                states + (info.id to DownloadState.Completed(localPath = downloadedFile.absolutePath))
            }
            val taskId = "llm_${info.id}"
            DownloadForegroundService.tasks.remove(taskId)
            DownloadForegroundService.instance?.showCompletion(info.name)
    } catch (e: CancellationException) {
        // Cancellation removes the entry entirely instead of marking it failed. Rethrowing lets
        // the coroutine's cancellation keep propagating.
        _downloadStates.update { states -> states - info.id }
        DownloadForegroundService.removeTask(context, "llm_${info.id}")
        throw e
    } catch (e: Exception) {
        Log.e("AIModelRepository", "Download failed for ${info.id}", e)
        // Falls back to a fixed message when the exception carries none.
        val message = e.message ?: "Download failed"
        _downloadStates.update { states ->
            states + (info.id to DownloadState.Failed(message))
        }
        DownloadForegroundService.finishTask(context, "llm_${info.id}", info.name, message)
    } finally {
        // Runs on success, failure and cancellation alike, so the job record for this model is
        // always cleared.
        activeDownloadJobs.remove(info.id)
    }
}
