/*
 * Performs one of three storage cleanups for the data controls screen. Kind 0 clears attachments,
 * kind 1 empties the cache and temp folders, and any other kind deletes image-model folders. Each
 * path ends by refreshing storage metrics on the view model and emitting an event on its _events
 * flow, a toast on success or an ErrorState2 when the model deletion throws.
 */
package app.settings

import android.content.Intent
import android.util.Log
import com.veldafen.ai.R
import com.veldafen.ai.data.diffusion.service.BackendService
import com.veldafen.ai.presentation.settings.DataControlsViewModel
import kotlinx.coroutines.CoroutineScope
import java.io.File

/** Runs one of the data-control cleanup actions of [viewModel], selected by [kind]. */
class DataControlsActionCoroutine(
    private val viewModel: DataControlsViewModel,
    private val kind: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> {
                viewModel.clearAttachmentsInternal()
                // The runCatching drops any failure to clear the stored paths, so the refresh and
                // toast below still run.
                runCatching { viewModel.messageDao.clearAttachmentPaths() }
                // Metrics are refreshed after the deletions so that the sizes reported include the
                // removed files.
                viewModel.refreshStorageMetrics()
                viewModel._events.emit(ToastMessage(R.string.data_controls_cleared_attachments_toast))
            }
            1 -> {
                // One runCatching covers the whole sweep, so the first exception skips the
                // remaining deletions, while the refresh and toast below still run.
                runCatching {
                    // listFiles returns null for an unreadable directory, hence the check; only
                    // the children are deleted, so cacheDir itself remains.
                    val files = viewModel.context.cacheDir.listFiles()
                    if (files != null) {
                        for (file in files) {
                            file.deleteRecursively()
                        }
                    }
                    // externalCacheDir is null when shared storage is unavailable, and that sweep
                    // is then skipped.
                    val externalCacheDir = viewModel.context.externalCacheDir
                    if (externalCacheDir != null) {
                        val externalFiles = externalCacheDir.listFiles()
                        if (externalFiles != null) {
                            for (file in externalFiles) {
                                file.deleteRecursively()
                            }
                        }
                    }
                    // deleteRecursively does not throw for a missing folder, so neither temp nor
                    // tmp needs an existence check.
                    File(viewModel.context.filesDir, "temp").deleteRecursively()
                    File(viewModel.context.filesDir, "tmp").deleteRecursively()
                }
                viewModel.refreshStorageMetrics()
                viewModel._events.emit(ToastMessage(R.string.data_controls_cleared_cache_toast))
            }
            else -> {
                try {
                    // The stop request is sent before any files are deleted, and a failure to send
                    // it is swallowed so that deletion proceeds.
                    runCatching {
                        val intent = Intent(viewModel.context, BackendService::class.java)
                        intent.action = "com.veldafen.ai.diffusion.STOP_BACKEND"
                        viewModel.context.startService(intent)
                    }
                    val modelsDir = File(viewModel.context.filesDir, "models")
                    if (modelsDir.exists()) {
                        val modelDirs = modelsDir.listFiles()
                        if (modelDirs != null) {
                            for (dir in modelDirs) {
                                // Only direct subfolders of models are examined; loose files are
                                // skipped.
                                if (!dir.isDirectory) {
                                    continue
                                }
                                // Folders holding only GGUF files belong to text models and are kept
                                val hasGguf = dir.walkTopDown().any {
                                    it.isFile && it.name.endsWith(".gguf", ignoreCase = true)
                                }
                                // Each walk scans the entire folder tree, so a marker name counts
                                // at any depth.
                                val hasImageModelFiles = dir.walkTopDown().any {
                                    it.isFile && (it.name == "unet.bin" ||
                                        it.name == "unet.mnn" ||
                                        it.name == "upscaler.bin" ||
                                        it.name == "finished" ||
                                        it.name == "npucustom" ||
                                        it.name == "SDXL" ||
                                        it.name == "ANIMA" ||
                                        it.name == "tokenizer.json")
                                }
                                // A folder is deleted if it holds any marker file or no .gguf file
                                // at all. For example, model.gguf plus tokenizer.json is deleted,
                                // model.gguf alone is kept, and an empty folder is deleted.
                                if (hasImageModelFiles || !hasGguf) {
                                    dir.deleteRecursively()
                                }
                            }
                        }
                    }
                    // Mode 0 is Context.MODE_PRIVATE; apply writes the removal asynchronously.
                    viewModel.context.getSharedPreferences("diffusion_prefs", 0).edit()
                        .remove("last_model_id").apply()
                    // A failed model rescan is swallowed, so the metrics refresh and toast still
                    // follow.
                    runCatching { viewModel.diffusionModelRepository.refreshAllModels() }
                    viewModel.refreshStorageMetrics()
                    viewModel._events.emit(ToastMessage(R.string.data_controls_deleted_image_models_toast))
                } catch (e: Exception) {
                    // Any exception outside the runCatching blocks, for example from listing or
                    // deleting model folders, lands here instead of the success toast.
                    Log.e("DataControlsViewModel", "Failed to delete image models", e)
                    // Falls back to a fixed message when the exception has no localized message.
                    viewModel._events.emit(ErrorState2(e.localizedMessage ?: "Failed to delete image models"))
                }
            }
        }
    }
}
