/*
 * Clears app data for the data-controls screen at one of three scopes, chosen by an integer
 * variant: a factory reset, removal of all local models, or removal of text models only. Each
 * routine runs as an extension on the view model and uses its DAOs, context, repositories and
 * event flow. On success it refreshes storage metrics and emits a toast; on an uncaught exception
 * it emits an error state. All three call deleteLocalModels, which removes non-cloud models
 * through the repository before raw files under the models directory are touched.
 */
package app.settings

import android.content.Context
import android.content.Intent
import android.util.Log
import com.veldafen.ai.R
import com.veldafen.ai.data.diffusion.service.BackendService
import com.veldafen.ai.presentation.settings.DataControlsViewModel
import java.io.File

internal class DataControlsResetContinuation(
        private val variant: Int,
        private val viewModel: DataControlsViewModel,
) {
    /**
     * Variant 0 deletes models and 1 deletes text models. Any other value, such as 2 or -1, runs
     * the full factory reset.
     */
    suspend fun invoke() {
        when (variant) {
            DELETE_MODELS -> viewModel.runDeleteModels()
            TEXT_MODELS -> viewModel.runDeleteTextModels()
            else -> viewModel.runFactoryReset()
        }
    }

    private companion object {
        const val DELETE_MODELS = 0
        const val TEXT_MODELS = 1
    }

    /**
     * A failed listing becomes an empty list, and each deletion is wrapped on its own, so one
     * failing model does not stop the rest. Cloud models are skipped.
     */
    private suspend fun deleteLocalModels() {
            val modelRepository = viewModel.modelRepository
            val locals = runCatching { modelRepository.getLocalModels() }.getOrDefault(emptyList())
            locals.filter { !it.isCloudModel }.forEach { runCatching { modelRepository.deleteModel(it) } }
        }
    
        /**
         * Sends a stop action to the backend service through startService. Callers wrap this in
         * runCatching, so an exception from starting the service does not abort the sequence.
         */
        private fun DataControlsViewModel.stopBackend() {
            val intent = Intent(context, BackendService::class.java).apply { action = "com.veldafen.ai.diffusion.STOP_BACKEND" }
            context.startService(intent)
        }
    
        /**
         * The DAO clears run first and are not guarded, so a failure there skips every later step
         * and emits an error. Steps wrapped in runCatching fail silently and the sequence goes on.
         */
        private suspend fun DataControlsViewModel.runFactoryReset() {
            try {
                messageDao.deleteAll()
                chatDao.deleteAll()
                savedMessageDao.deleteAll()
                generatedImageDao.deleteAllImages()
                database.pluginDao().deleteAll()
                syncTombstoneDao.clear()
                // VACUUM runs after the row deletions so the freed pages are reclaimed from the
                // database file.
                runCatching { database.openHelper.writableDatabase.execSQL("VACUUM") }
                runCatching { stopBackend() }
                deleteLocalModels()
                // Deleting and then recreating the directory leaves an empty one in place for
                // later writes.
                File(context.filesDir, "models").deleteRecursively()
                File(context.filesDir, "models").mkdirs()
                File(context.filesDir, "generated_images").deleteRecursively()
                File(context.filesDir, "generated_images").mkdirs()
                notebookRepository.clearAllNotebooks()
                File(context.filesDir, "notebooks").deleteRecursively()
                File(context.filesDir, "notebooks").mkdirs()
                File(context.filesDir, "offline_voice").deleteRecursively()
                clearAttachmentsInternal()
                File(context.filesDir, "custom_profile_avatar.png").delete()
                // Only the children are removed, so the cache directories themselves remain.
                context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
                context.externalCacheDir?.listFiles()?.forEach { it.deleteRecursively() }
                File(context.filesDir, "temp").deleteRecursively()
                File(context.filesDir, "tmp").deleteRecursively()
                // apply() writes asynchronously, so a clear may still be pending when the toast is
                // emitted.
                context.getSharedPreferences("profile_preferences", Context.MODE_PRIVATE).edit().clear().apply()
                context.getSharedPreferences("appearance", Context.MODE_PRIVATE).edit().clear().apply()
                context.getSharedPreferences("offline_voice_pack_preferences", Context.MODE_PRIVATE).edit().clear().apply()
                context.getSharedPreferences("model_metadata_cache", Context.MODE_PRIVATE).edit().clear().apply()
                context.getSharedPreferences("diffusion_prefs", Context.MODE_PRIVATE).edit().clear().apply()
                runCatching { diffusionModelRepository.refreshAllModels() }
                refreshStorageMetrics()
                _events.emit(ToastMessage(R.string.data_controls_deleted_chats_toast))
            } catch (error: Exception) {
                Log.e("DataControlsViewModel", "Failed to factory reset", error)
                _events.emit(ErrorState2(error.localizedMessage ?: "Failed to factory reset"))
            }
        }
    
        /**
         * Does the same model cleanup as the factory reset but leaves chats, images and other
         * preferences alone.
         */
        private suspend fun DataControlsViewModel.runDeleteModels() {
            try {
                runCatching { stopBackend() }
                deleteLocalModels()
                File(context.filesDir, "models").deleteRecursively()
                File(context.filesDir, "models").mkdirs()
                context.getSharedPreferences("diffusion_prefs", Context.MODE_PRIVATE).edit().clear().apply()
                runCatching { diffusionModelRepository.refreshAllModels() }
                refreshStorageMetrics()
                _events.emit(ToastMessage(R.string.data_controls_deleted_models_toast))
            } catch (error: Exception) {
                Log.e("DataControlsViewModel", "Failed to delete models", error)
                _events.emit(ErrorState2(error.localizedMessage ?: "Failed to delete models"))
            }
        }
    
        /**
         * Unlike the full model deletion, this neither stops the backend nor clears the diffusion
         * preferences.
         */
        private suspend fun DataControlsViewModel.runDeleteTextModels() {
            try {
                deleteLocalModels()
                val root = File(context.filesDir, "models")
                root.listFiles()?.forEach { file ->
                    val textSuffixes = listOf(".gguf", ".tmp", ".resume.json", ".localai-model.json")
                    // Suffix matching ignores case, so top-level files such as "Chat.GGUF" or
                    // "x.resume.json" are deleted. Top-level files with other suffixes are kept.
                    val isTextCandidate = file.isFile && textSuffixes.any { file.name.endsWith(it, ignoreCase = true) }
                    if (isTextCandidate) {
                        file.delete()
                        return@forEach
                    }
                    // A folder with GGUF weights and no diffusion-model files belongs to a text model
                    if (file.isDirectory) {
                        // Example: a folder holding "w.gguf" is removed, but one holding "w.gguf"
                        // and "unet.bin" is kept. Marker names match case-sensitively, so
                        // "UNET.BIN" does not count as a marker.
                        val containsGguf = file.walkTopDown().any { it.isFile && it.name.endsWith(".gguf", ignoreCase = true) }
                        val containsImageMarker = file.walkTopDown().any { it.isFile && it.name in setOf("unet.bin", "unet.mnn", "upscaler.bin", "finished", "npucustom", "SDXL", "ANIMA", "tokenizer.json") }
                        if (containsGguf && !containsImageMarker) {
                            file.deleteRecursively()
                        }
                    }
                }
                refreshStorageMetrics()
                _events.emit(ToastMessage(R.string.data_controls_deleted_text_models_toast))
            } catch (error: Exception) {
                Log.e("DataControlsViewModel", "Failed to delete text models", error)
                _events.emit(ErrorState2(error.localizedMessage ?: "Failed to delete text models"))
            }
        }
    
}
