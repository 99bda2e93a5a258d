package com.veldafen.ai

import android.content.Context
import java.io.File

/**
 * Housekeeping that [LocalAiApplication] runs off the main thread at every process start.
 *
 * The plain run deletes the temporary downloads a killed process left in the cache folder (the upscaler writes its
 * weights to `upscaler_*.tmp` there before moving them into place; no download runs yet at process start).
 * With [migrateRuntimeFiles] it drops the native runtime libraries copied from the assets into `files/runtime_libs`
 * once the app version has changed: the backends keep a copied file that is already there, so after an update they
 * would otherwise go on using the old version's libraries.
 */
class StartupCleanupTask(
    private val context: Context,
    private val migrateRuntimeFiles: Boolean = false,
) {
    fun execute() {
        if (!migrateRuntimeFiles) {
            context.cacheDir.listFiles { file -> file.isFile && file.name.startsWith("upscaler_") && file.name.endsWith(".tmp") }
                ?.forEach { it.delete() }
            return
        }
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val copiedFor = prefs.getInt(KEY_VERSION_CODE, -1)
        if (copiedFor == BuildConfig.VERSION_CODE) return
        File(context.filesDir, RUNTIME_DIR).deleteRecursively()
        prefs.edit().putInt(KEY_VERSION_CODE, BuildConfig.VERSION_CODE).apply()
    }

    private companion object {
        const val PREFS_NAME = "runtime_files"
        const val KEY_VERSION_CODE = "copied_for_version_code"
        const val RUNTIME_DIR = "runtime_libs"
    }
}
