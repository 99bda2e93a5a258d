package download

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.SystemClock
import android.util.Log
import com.veldafen.ai.data.download.DownloadForegroundService

object DownloadNotificationHelper {

    /**
     * Updates an active download task progress on the UI and Foreground notification.
     * Updates the running foreground service, or starts it if it is not running.
     *
     * @param context Application context
     * @param taskId Unique ID of the task
     * @param title User-facing task title
     * @param progress Overall progress (0.0 ~ 1.0)
     * @param downloadedBytes Current cumulative downloaded bytes
     * @param totalBytes Total file size in bytes
     * @param status Sub-status description
     */
    fun updateTask(
        context: Context,
        taskId: String,
        title: String,
        progress: Float,
        downloadedBytes: Long,
        totalBytes: Long,
        status: String?
    ) {
        // Clamped so out-of-range reports still give a valid fraction; for example, 1.02 is stored
        // as 1.0 and -0.1 as 0.0.
        val safeProgress = progress.coerceIn(0f, 1f)
        val task = DownloadForegroundService.ActiveTask(
            id = taskId,
            title = title,
            progress = safeProgress,
            downloadedBytes = downloadedBytes,
            totalBytes = totalBytes,
            status = status ?: "Downloading",
            lastUpdated = SystemClock.elapsedRealtime()
        )
        // The map is written before the service check, so a running service or one being started
        // reads this entry. A later call with the same id replaces it.
        DownloadForegroundService.tasks[taskId] = task

        val service = DownloadForegroundService.instance
        if (service != null) {
            // Service already running: refresh its notification
            service.updateNotification(force = false)
        } else {
            // Service not running: start it to show the map. The task is not passed as extras, so
            // an intent arriving after the task ended (removed from the map) re-adds nothing.
            val intent = Intent(context, DownloadForegroundService::class.java).apply {
                action = "com.veldafen.ai.download.UPDATE_TASK"
            }
            try {
                // If the start is refused, the failure is only logged and the task stays in the
                // map for the next call.
                context.startForegroundService(intent)
            } catch (e: Exception) {
                Log.w("DownloadFgService", "Failed to start foreground download service: ${e.message}")
            }
        }
    }

    /**
     * Removes a finished/cancelled task from the foreground notification.
     * Schedules the service to stop when no active tasks remain.
     */
    fun removeTask(context: Context, taskId: String) {
        DownloadForegroundService.tasks.remove(taskId)
        val service = DownloadForegroundService.instance
        if (service != null) {
            if (DownloadForegroundService.tasks.isEmpty()) {
                // The last removal schedules a stop after 300 ms. Otherwise the notification is
                // redrawn with force so the removed task disappears at once.
                service.scheduleStop(300L)
            } else {
                service.updateNotification(force = true)
            }
        }
    }

    /**
     * Marks a task as failed and triggers failure notification display.
     */
    fun finishTask(context: Context, taskId: String, title: String, message: String?) {
        // The task is removed even when no service is running. In that case nothing is shown, and
        // unlike removeTask no stop is scheduled.
        DownloadForegroundService.tasks.remove(taskId)
        val service = DownloadForegroundService.instance
        service?.showFailure(title, message ?: "Download failed")
    }

    /**
     * Creates notification channel configured for downloads.
     * Silences updates so constant updates do not disturb.
     */
    fun createChannel(context: ContextWrapper) {
        // Returns without creating a channel when the manager is unavailable.
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            ?: return
        // Creating a channel whose id already exists keeps the importance it was first registered
        // with.
        val channel = NotificationChannel(
            "orus_downloads_channel_v2",
            "Downloads",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = "Notifications for background model and asset downloads"
            setShowBadge(false)
            enableVibration(false)
            // A null sound keeps default-importance updates from playing a tone.
            setSound(null, null)
        }
        notificationManager.createNotificationChannel(channel)
    }
}
