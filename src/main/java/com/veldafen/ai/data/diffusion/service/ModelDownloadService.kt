/*
 * Each start intent names a model id and URL. The service marks that model Downloading in a
 * companion-held state map, then fetches, unpacks and verifies its files on an IO coroutine,
 * ending in Success or Error. The map outlives any one service instance, so screens can read it
 * without binding. Progress lines are kept per model in activeNotifications and merged into the
 * single foreground notification. checkStopSelf ends the service only when no entry is Downloading
 * or Extracting, and onDestroy cancels the held calls and every coroutine.
 */
package com.veldafen.ai.data.diffusion.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.veldafen.ai.R
import com.veldafen.ai.data.diffusion.model.DiffusionModel
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.OkHttpClient

/**
 * Foreground service that downloads a diffusion model's files (a zip archive, extracted into
 * models/<id>, or a single file), checks them and publishes each model's state in [downloadStates].
 */
class ModelDownloadService : Service() {

    sealed class DownloadState {
        object Idle : DownloadState()
        data class Downloading(
            val modelId: String,
            val progress: Float,
            val downloadedBytes: Long,
            val totalBytes: Long,
        ) : DownloadState()
        data class Extracting(val modelId: String) : DownloadState()
        data class Success(val modelId: String) : DownloadState()
        data class Error(val modelId: String, val message: String) : DownloadState()
    }

    /** One line of the progress notification: progress is a percentage. */
    data class ActiveNotificationInfo(val modelName: String, val progress: Float)

    companion object {
        private const val TAG = "DiffusionDownloadSvc"
        private const val CHANNEL_ID = "diffusion_download_channel"
        private const val NOTIFICATION_ID = 2003
        const val ACTION_START_DOWNLOAD = "com.veldafen.ai.diffusion.START_DOWNLOAD"

        /**
         * Keyed by model id, with one entry per model. Each update replaces a model's entry
         * atomically, so start commands and download coroutines on other threads can write it at
         * the same time.
         */
        internal val _downloadStates = MutableStateFlow<Map<String, DownloadState>>(emptyMap())
        val downloadStates: StateFlow<Map<String, DownloadState>> = _downloadStates.asStateFlow()
    }

    internal val client = OkHttpClient()
    /**
     * Calls are keyed by model id, and onDestroy cancels each one still held here.
     */
    internal val activeCalls = ConcurrentHashMap<String, Call>()
    private val activeNotifications = ConcurrentHashMap<String, ActiveNotificationInfo>()
    /**
     * SupervisorJob keeps one failed download from cancelling the others running in this scope.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // The channel must exist before startForeground posts on it, and low importance shows the
        // notification without sound.
        val channel = NotificationChannel(CHANNEL_ID, "Image model downloads", NotificationManager.IMPORTANCE_LOW)
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            // This runs before the intent is checked, so every start command posts the
            // notification. A rejection is only logged, and the download still goes ahead.
            startForeground(NOTIFICATION_ID, buildNotification("Preparing download..."))
        } catch (e: Exception) {
            Log.w(TAG, "startForeground rejected: ${e.message}")
        }
        // A stray or incomplete intent stops the service only if no other model is still busy.
        if (intent?.action != ACTION_START_DOWNLOAD) {
            checkStopSelf()
            return START_NOT_STICKY
        }
        val modelId = intent.getStringExtra("model_id")
        val url = intent.getStringExtra("file_url")
        if (modelId == null || url == null) {
            checkStopSelf()
            return START_NOT_STICKY
        }
        val modelName = intent.getStringExtra("model_name") ?: modelId
        // Without the extra, the URL decides: one ending in ".zip" is unpacked, and any other is
        // saved as it is.
        val isZip = intent.getBooleanExtra("is_zip", url.endsWith(".zip"))
        // The state is set before launching, so a start command that arrives before the coroutine
        // runs sees this model as busy and does not stop the service.
        _downloadStates.update { it + (modelId to DownloadState.Downloading(modelId, 0f, 0L, 0L)) }
        serviceScope.launch { download(modelId, modelName, url, isZip) }
        return START_NOT_STICKY
    }

    private suspend fun download(modelId: String, modelName: String, url: String, isZip: Boolean) {
        val modelDir = File(DiffusionModel.getModelsDir(this), modelId)
        // A zip goes to cacheDir/<id>.zip. A single file goes straight into models/<id> under the
        // URL's last segment, so ".../v1/model.bin" becomes model.bin.
        val destFile = if (isZip) File(cacheDir, "$modelId.zip") else File(modelDir, url.substringAfterLast('/'))
        try {
            DownloadFileCoroutine(url, this, modelId, destFile, modelName).run(serviceScope)
            if (isZip) {
                _downloadStates.update { it + (modelId to DownloadState.Extracting(modelId)) }
                try {
                    UnzipFileAction(modelDir, destFile).run()
                } finally {
                    // The archive is deleted whether extraction succeeds or throws, so no zip
                    // stays in the cache.
                    destFile.delete()
                }
            }
            // Single files are checked too, and a failed check throws and lands in the Error
            // branch below.
            if (!DiffusionModel.isModelDownloaded(this, modelId)) {
                throw IllegalStateException("Incomplete model files in $modelId")
            }
            _downloadStates.update { it + (modelId to DownloadState.Success(modelId)) }
            // Dropping the entry means the next notification update no longer lists this model.
            activeNotifications.remove(modelId)
            StartDownloadJob4(this, modelId).run()
        } catch (e: Throwable) {
            Log.e(TAG, "Download of $modelId failed", e)
            activeNotifications.remove(modelId)
            // A cancelled download leaves no entry rather than an Error, and rethrowing keeps the
            // coroutine cancelled. The follow-up job at the end is then skipped.
            if (e is CancellationException) {
                _downloadStates.update { it - modelId }
                throw e
            }
            _downloadStates.update { it + (modelId to DownloadState.Error(modelId, e.message ?: "Download failed")) }
            StartDownloadJob7(this, modelId).run()
        }
    }

    /** Shows [progress] (a percentage) for [modelId] in the foreground notification. */
    internal fun updateNotification(modelId: String, modelName: String, progress: Float) {
        activeNotifications[modelId] = ActiveNotificationInfo(modelName, progress)
        // This gives one line per model still in the map, joined by newlines, so two running
        // downloads show two lines.
        val text = activeNotifications.values.joinToString("\n") { ActiveNotificationSummary(it) }
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(NOTIFICATION_ID, buildNotification(text))
    }

    /** Stops the service once no model is downloading or extracting. */
    internal fun checkStopSelf() {
        // Success, Error and Idle entries never keep the service running.
        val busy = _downloadStates.value.values.any {
            it is DownloadState.Downloading || it is DownloadState.Extracting
        }
        if (!busy) {
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
    }

    private fun buildNotification(text: String) =
        NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Downloading image models")
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setSmallIcon(R.drawable.ic_onyx_launcher)
            .setOngoing(true)
            .build()

    override fun onDestroy() {
        // Open calls are cancelled first, then the scope, so each download coroutine is cancelled
        // as well.
        activeCalls.values.forEach { it.cancel() }
        serviceScope.cancel()
        super.onDestroy()
    }
}
