/*
 * Runs one of two storage-clearing jobs for the data controls screen: variant 0 clears generated
 * images from the database and disk, and any other variant clears offline voice packs and their
 * preferences. Each path refreshes storage metrics and emits a toast on success, or logs and emits
 * an error event on any exception.
 */
package app.settings

import android.util.Log
import com.veldafen.ai.R
import com.veldafen.ai.presentation.settings.DataControlsViewModel
import java.io.File

internal class DataControlsDeleteAction(
    private val model: DataControlsViewModel,
    private val variant: Int,
) {

    suspend operator fun invoke() {
        when (variant) {
            0 -> {
                try {
                    // Database rows go first; if this call throws, no files are touched.
                    model.generatedImageDao.deleteAllImages()
                    val dir = File(model.context.filesDir, "generated_images")
                    // The folder is recreated after deletion so it still exists; if it was absent,
                    // nothing is created.
                    if (dir.exists()) {
                        dir.deleteRecursively()
                        dir.mkdirs()
                    }
                    model.refreshStorageMetrics()
                    model._events.emit(ToastMessage(R.string.data_controls_deleted_generated_images_toast))
                } catch (e: Exception) {
                    Log.e("DataControlsViewModel", "Failed to delete generated images", e)
                    // localizedMessage can be null, hence the fixed fallback text.
                    model._events.emit(ErrorState2(e.localizedMessage ?: "Failed to delete generated images"))
                }
            }
            else -> {
                try {
                    val dir = File(model.context.filesDir, "offline_voice")
                    // Unlike the image path, this folder is not recreated, and a missing folder is
                    // not an error for deleteRecursively.
                    dir.deleteRecursively()
                    // Mode 0 is Context.MODE_PRIVATE; clear drops every key in this preferences
                    // file, and apply writes it asynchronously.
                    model.context.getSharedPreferences("offline_voice_pack_preferences", 0).edit().clear().apply()
                    model.refreshStorageMetrics()
                    model._events.emit(ToastMessage(R.string.data_controls_deleted_voice_toast))
                } catch (e: Exception) {
                    Log.e("DataControlsViewModel", "Failed to delete voice packs", e)
                    model._events.emit(ErrorState2(e.localizedMessage ?: "Failed to delete voice packs"))
                }
            }
        }
    }
}
