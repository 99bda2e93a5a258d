/*
 * Builds a storage and usage snapshot for the data controls screen and publishes it through the
 * view model's _metrics state. collect first marks the current metrics as loading. It then
 * measures folders under the app's files and cache areas, counts rows through the DAOs and
 * repositories, and reads the device's free and total space. When a user is signed in, it also
 * counts non-deleted rows in the cloud sync tables. All context, repositories and state are
 * reached through the view model.
 */
package app.settings

import android.os.StatFs
import android.util.Log
import app.sync.SyncedChatDto
import app.sync.SyncedMessageDto
import com.veldafen.ai.presentation.settings.DataControlsViewModel
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import java.io.File

/**
 * Holds no metrics of its own: each collect call reads everything afresh through the view model
 * and replaces its _metrics value.
 */
internal class StorageMetricsCollector(
    private val viewModel: DataControlsViewModel,
    private val scope: CoroutineScope
) {
    /**
     * Must run in a coroutine because the DAO flows and the Postgrest queries suspend. Any
     * Exception not handled inside ends in the catch at the bottom, which keeps the previous
     * numbers and only clears loading.
     */
    suspend fun collect() {
        // Sets loading first, keeping the old values, so the screen can show progress while the
        // slow file walks run.
        viewModel._metrics.value = StorageMetrics.withLoading(viewModel._metrics.value, true)

        try {
            val modelsDir = java.io.File(viewModel.context.filesDir, "models")
            // A failure to list local models falls back to an empty list, which gives a text model
            // count of 0 instead of aborting the whole collection.
            val textModelsList = runCatching {
                viewModel.modelRepository.getLocalModels().filterNot { it.isCloudModel }
            }.getOrDefault(emptyList())
            val (imageTotalBytes, upscaleTotalBytes) = viewModel.calculateModelsSizes(modelsDir)

            // A failure to load is ignored, and getModels and upscalers are still read afterwards.
            runCatching { viewModel.diffusionModelRepository.ensureLoaded() }
            val imageModelsList = viewModel.diffusionModelRepository.getModels()
            val upscalersList = viewModel.diffusionModelRepository.upscalers
            // Counts only image models flagged as downloaded plus upscalers flagged as available,
            // for example 2 + 1 = 3. Text models are reported separately through
            // textModelsList.size.
            val modelsCount = imageModelsList.count { it.isDownloaded } +
                upscalersList.count { it.isAvailable }

            val generatedImagesDir = java.io.File(viewModel.context.filesDir, "generated_images")
            val generatedImagesTotalBytes = viewModel.getDirectorySize(generatedImagesDir)

            // Counts only top-level .png files. If the folder is missing, listFiles returns null
            // and the count is 0.
            val imageGenerationCount = generatedImagesDir.listFiles()?.count {
                it.isFile() &&
                    it.name.endsWith(".png")
            } ?: 0

            val notebooksDir = java.io.File(viewModel.context.filesDir, "notebooks")
            val notebooksTotalBytes = viewModel.getDirectorySize(notebooksDir)

            val notebooksList = viewModel.notebookRepository.getAllNotebooks()
            val notebookImportsCount = notebooksList.size

            val dbFile = viewModel.context.getDatabasePath("chat_history.db")
            val walFile = java.io.File(dbFile.getParentFile(), "chat_history.db-wal")
            val shmFile = java.io.File(dbFile.getParentFile(), "chat_history.db-shm")

            // first() takes one emission from the flow as a snapshot, so the call returns instead
            // of collecting forever.
            val chatsList = viewModel.chatDao.getAllChats().first()

            val chatCount = chatsList.size
            var chatMessageCount = 0
            // Runs one count query per chat, so the time grows with the number of chats.
            chatsList.forEach {
                chatMessageCount += viewModel.messageDao.countByChatId(it.id)
            }

            val savedMessagesList = viewModel.savedMessageDao.getAll().first()
            val savedMessagesCount = savedMessagesList.size

            // The database, WAL and SHM sizes count only when some chat or message exists. For
            // example, 0 chats and 0 messages give 0 bytes even if chat_history.db still takes
            // space on disk.
            val chatStorageBytes = if (chatCount != 0 || chatMessageCount != 0) {
                (if (dbFile.exists()) dbFile.length() else 0L) +
                    (if (walFile.exists()) walFile.length() else 0L) +
                    (if (shmFile.exists()) shmFile.length() else 0L)
            } else 0L

            val attachmentsDir = java.io.File(viewModel.context.filesDir, "chat_documents")
            val attachmentsDirImages = java.io.File(viewModel.context.filesDir, "chat_images")
            val attachmentsDirAlt = java.io.File(viewModel.context.filesDir, "documents")
            val attachmentsDirAltImages = java.io.File(viewModel.context.filesDir, "images")
            val attachmentsDirOther = java.io.File(viewModel.context.filesDir, "attachments")

            val attachmentsTotalBytes = viewModel.getDirectorySize(attachmentsDir) +
                viewModel.getDirectorySize(attachmentsDirImages) +
                viewModel.getDirectorySize(attachmentsDirAlt) +
                viewModel.getDirectorySize(attachmentsDirAltImages) +
                viewModel.getDirectorySize(attachmentsDirOther)

            // listFiles counts the direct entries of each folder, subfolders included, not their
            // contents. A missing folder adds 0.
            val attachmentsCount = (attachmentsDir.listFiles()?.size ?: 0) +
                (attachmentsDirImages.listFiles()?.size ?: 0) +
                (attachmentsDirAlt.listFiles()?.size ?: 0) +
                (attachmentsDirAltImages.listFiles()?.size ?: 0) +
                (attachmentsDirOther.listFiles()?.size ?: 0)

            val offlineVoiceDir = java.io.File(viewModel.context.filesDir, "offline_voice")
            val offlineVoiceTotalBytes = viewModel.getDirectorySize(offlineVoiceDir)

            // Each subfolder of offline_voice counts as one voice model, and loose files are
            // ignored.
            val offlineVoiceModelsCount = offlineVoiceDir.listFiles()?.count { it.isDirectory() } ?: 0

            val cacheDir = viewModel.context.cacheDir

            var cacheCleanableBytes = viewModel.getDirectorySize(cacheDir)
            val externalCache = viewModel.context.externalCacheDir?.let { viewModel.getDirectorySize(it) } ?: 0L

            val tempDir = java.io.File(viewModel.context.filesDir, "temp")
            val tmpDir = java.io.File(viewModel.context.filesDir, "tmp")

            // The temporary total covers the whole internal cache, the external cache when
            // present, and the temp and tmp folders under filesDir.
            val tempFilesBytes = cacheCleanableBytes + externalCache +
                viewModel.getDirectorySize(tempDir) +
                viewModel.getDirectorySize(tmpDir)

            // Free and total space come from the file system that holds filesDir, not from the
            // sums computed above.
            val stat = android.os.StatFs(viewModel.context.filesDir.absolutePath)
            val totalAppStorageBytes = imageTotalBytes + upscaleTotalBytes + generatedImagesTotalBytes +
                notebooksTotalBytes + chatStorageBytes + attachmentsTotalBytes +
                offlineVoiceTotalBytes + tempFilesBytes
            val freeSpaceBytes = stat.availableBytes

            val totalStorageBytes = stat.totalBytes

            val currentUser = viewModel.authRepository.currentUser.value
            var cloudSyncedChatsCount = 0
            var cloudSyncedMessagesCount = 0

            // Cloud counts stay 0 when nobody is signed in.
            if (currentUser != null) {
                try {
                    // Rows come back filtered by user id, and rows marked deleted are left out of
                    // the count locally.
                    val chatsList = viewModel.supabase.postgrest["synced_chats"].select {
                        filter { eq("user_id", currentUser.id) }
                    }.decodeList<app.sync.SyncedChatDto>()
                    cloudSyncedChatsCount = chatsList.count { !it.isDeleted }

                    val messagesList = viewModel.supabase.postgrest["synced_messages"].select {
                        filter { eq("user_id", currentUser.id) }
                    }.decodeList<app.sync.SyncedMessageDto>()
                    cloudSyncedMessagesCount = messagesList.count { !it.isDeleted }
                } catch (e: Throwable) {
                    android.util.Log.w("DataControlsViewModel", "Failed to query cloud sync stats: ${e.message}")
                }
            }

            // The arguments are positional, so their order must match the StorageMetrics
            // constructor. The last false contrasts with the true passed to withLoading at the
            // start.
            viewModel._metrics.value = StorageMetrics(
                imageTotalBytes,
                textModelsList.size,
                upscaleTotalBytes,
                modelsCount,
                generatedImagesTotalBytes,
                imageGenerationCount,
                chatStorageBytes,
                chatCount,
                chatMessageCount,
                savedMessagesCount,
                attachmentsTotalBytes,
                attachmentsCount,
                notebooksTotalBytes,
                notebookImportsCount,
                offlineVoiceTotalBytes,
                offlineVoiceModelsCount,
                tempFilesBytes,
                totalAppStorageBytes,
                freeSpaceBytes,
                totalStorageBytes,
                cloudSyncedChatsCount,
                cloudSyncedMessagesCount,
                currentUser != null,
                false
            )
        } catch (e: Exception) {
            // Logs under the view model's tag and keeps the last published numbers, marking them
            // as not loading.
            android.util.Log.e("DataControlsViewModel", "Failed to compute storage metrics", e)
            viewModel._metrics.value = StorageMetrics.withLoading(viewModel._metrics.value, false)
        }
    }
}
