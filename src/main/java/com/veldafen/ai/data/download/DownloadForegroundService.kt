/*
 * Runs a foreground service that shows one shared notification for all downloads, with a progress
 * view or a final complete or failed message. Callers use the companion's send functions. When an
 * instance is running, complete, cancel and fail act on it directly; otherwise, and for every
 * progress update, they start the service with an intent that onStartCommand decodes. All state
 * lives in the companion's tasks map, and buildNotification reads it each time it redraws. The
 * service stops itself through scheduleStop, and every new command cancels a pending stop.
 */
package com.veldafen.ai.data.download

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import android.util.Log
import com.veldafen.ai.MainActivity
import com.veldafen.ai.R
import download.DownloadNotificationHelper
import foreground.ForegroundServiceStarter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat

class DownloadForegroundService : Service() {

    /**
     * Latest known state of one download, keyed by id in tasks; lastUpdated is an elapsedRealtime
     * stamp that buildNotification uses to pick which task to show.
     */
    data class ActiveTask(
        val id: String,
        val title: String,
        val progress: Float,
        val downloadedBytes: Long,
        val totalBytes: Long,
        val status: String,
        val lastUpdated: Long
    )

    /**
     * Runs on the main thread with a SupervisorJob, so cancelling one delayed stop leaves the
     * scope usable for the next scheduleStop.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val notificationManager by lazy { applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager }
    /**
     * Holds the pending delayed stopSelf, not a download; it is replaced or cancelled under this
     * instance's monitor by scheduleStop and onStartCommand.
     */
    private var downloadJob: Job? = null

    companion object {
        const val ACTION_UPDATE_TASK = "com.veldafen.ai.download.UPDATE_TASK"
        const val ACTION_CANCEL_TASK = "com.veldafen.ai.download.CANCEL_TASK"
        const val ACTION_COMPLETE_TASK = "com.veldafen.ai.download.COMPLETE_TASK"
        const val ACTION_FAIL_TASK = "com.veldafen.ai.download.FAIL_TASK"
        const val EXTRA_TASK_ID = "task_id"
        const val EXTRA_TITLE = "title"
        const val EXTRA_PROGRESS = "progress"
        const val EXTRA_DOWNLOADED_BYTES = "downloaded_bytes"
        const val EXTRA_TOTAL_BYTES = "total_bytes"
        const val EXTRA_STATUS = "status"
        const val EXTRA_ERROR = "error_msg"

        private const val NOTIFICATION_ID = 2026
        private const val CHANNEL_ID = "orus_downloads_channel_v2"

        /**
         * Lives in the companion, so it outlasts any one service instance for as long as the
         * process lives; the send functions and the service's handlers both mutate it.
         */
        internal val tasks = ConcurrentHashMap<String, ActiveTask>()
        
        /** Currently running service instance, if any. */
        @Volatile
        internal var instance: DownloadForegroundService? = null

        fun getInstance(): DownloadForegroundService? = instance

        /** Called with a task's id when its cancel is asked for (the app or the notification); its owner stops it. */
        internal val cancelListeners = CopyOnWriteArrayList<(String) -> Unit>()

        fun updateTask(context: Context, id: String, title: String, progress: Float, downloaded: Long, total: Long, status: String?) =
            DownloadNotificationHelper.updateTask(context, id, title, progress, downloaded, total, status)

        fun removeTask(context: Context, id: String) = DownloadNotificationHelper.removeTask(context, id)

        fun finishTask(context: Context, id: String, title: String, message: String?) =
            DownloadNotificationHelper.finishTask(context, id, title, message)

        /**
         * Uses 1024-based units with one decimal below a gigabyte: 1536 gives "1.5 KB", 5000000
         * gives "4.8 MB", and zero or negative input gives "0 B".
         */
        private fun formatBytes(bytes: Long): String {
            if (bytes <= 0) return "0 B"
            if (bytes < 1024) return "$bytes B"
            if (bytes < 1024 * 1024) return String.format("%.1f KB", bytes / 1024.0)
            if (bytes < 1024 * 1024 * 1024) return String.format("%.1f MB", bytes / (1024.0 * 1024.0))
            return String.format("%.2f GB", bytes / (1024.0 * 1024.0 * 1024.0))
        }
        
        /**
         * Shared by sendUpdate and updateNotification, so an intent sent by one delays a
         * non-forced redraw by the other within the same 250 ms window.
         */
        @Volatile
        private var lastUpdateTime = 0L

        /**
         * Channels exist only from API 26, so older versions skip this and post on the id without
         * a channel; onCreate calls it before building the first notification.
         */
        fun createChannel(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW)
                val manager = context.getSystemService(NotificationManager::class.java)
                manager?.createNotificationChannel(channel)
            }
        }

        fun sendUpdate(
            context: Context,
            id: String,
            title: String,
            progress: Float,
            downloaded: Long,
            total: Long,
            status: String
        ) {
            // Monotonic clock, so changes to the wall clock cannot stall or flood the throttle.
            val now = SystemClock.elapsedRealtime()
            // Throttle update intents to the service to about four per second
            if (progress < 1.0f && now - lastUpdateTime < 250) {
                // Final updates (progress 1.0 or more) always pass; with calls at 0, 100 and 300
                // ms below completion, only the 0 and 300 ms ones reach the service.
                return
            }
            lastUpdateTime = now

            val intent = Intent(context, DownloadForegroundService::class.java).apply {
                action = ACTION_UPDATE_TASK
                putExtra(EXTRA_TASK_ID, id)
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_PROGRESS, progress)
                putExtra(EXTRA_DOWNLOADED_BYTES, downloaded)
                putExtra(EXTRA_TOTAL_BYTES, total)
                putExtra(EXTRA_STATUS, status)
            }
            // Every update goes through an intent, even when an instance exists, so onStartCommand
            // also re-asserts foreground state on each one.
            context.startService(intent)
        }

        fun sendComplete(context: Context, id: String, title: String) {
            // Read once into a local because instance is volatile and onDestroy may clear it
            // between the check and the calls.
            val service = instance
            if (service != null) {
                service.removeTaskDirectly(id)
                service.showCompletion(title)
                return
            }
            context.startService(
                Intent(context, DownloadForegroundService::class.java).apply {
                    action = ACTION_COMPLETE_TASK
                    putExtra(EXTRA_TASK_ID, id)
                    putExtra(EXTRA_TITLE, title)
                }
            )
        }

        fun sendCancel(context: Context, id: String) {
            // Listeners are told before the task leaves tasks, so the download's owner can stop
            // its work whatever path the cancel then takes.
            cancelListeners.forEach { it(id) }
            val service = instance
            if (service != null) {
                service.removeTaskDirectly(id)
                if (tasks.isEmpty()) {
                    // With nothing left, the service stops after 300 ms instead of redrawing an
                    // empty notification.
                    service.scheduleStop(300)
                } else {
                    service.updateNotification(force = true)
                }
                return
            }
            context.startService(
                Intent(context, DownloadForegroundService::class.java).apply {
                    action = ACTION_CANCEL_TASK
                    putExtra(EXTRA_TASK_ID, id)
                }
            )
        }

        fun sendFail(context: Context, id: String, title: String, errorMsg: String) {
            val service = instance
            if (service != null) {
                service.removeTaskDirectly(id)
                service.showFailure(title, errorMsg)
                return
            }
            context.startService(
                Intent(context, DownloadForegroundService::class.java).apply {
                    action = ACTION_FAIL_TASK
                    putExtra(EXTRA_TASK_ID, id)
                    putExtra(EXTRA_TITLE, title)
                    putExtra(EXTRA_ERROR, errorMsg)
                }
            )
        }
    }

    /**
     * Started only, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // Published before going foreground so that the send functions can reach this instance
        // directly from then on.
        instance = this
        createChannel(this)
        val initialNotification = buildNotification()
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ForegroundServiceStarter.start(
                    this,
                    initialNotification
                )
            } else {
                startForeground(NOTIFICATION_ID, initialNotification)
            }
        } catch (e: Exception) {
            // A failed promotion is only logged; onStartCommand tries again on each command.
            Log.w("DownloadFgService", "startForeground in onCreate failed: ${e.message}")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared first so the send functions fall back to intents; cancelling the job drops any
        // pending stop.
        instance = null
        downloadJob?.cancel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Any new command revives a service that is counting down to stopSelf; synchronizing on
        // this matches the @Synchronized scheduleStop.
        synchronized(this) { downloadJob?.cancel() }
        val notification = buildNotification()
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ForegroundServiceStarter.start(
                    this,
                    notification
                )
            } else {
                startForeground(NOTIFICATION_ID, notification)
            }
        } catch (e: Exception) {
            Log.w("DownloadFgService", "startForeground in onStartCommand failed: ${e.message}")
            // If promotion fails, the same notification is still posted so the user sees the
            // downloads.
            notificationManager.notify(NOTIFICATION_ID, notification)
        }

        // A null intent or one without an action only refreshes the foreground notification.
        intent?.action?.let { action ->
            val id = intent.getStringExtra(EXTRA_TASK_ID)
            when (action) {
                ACTION_UPDATE_TASK -> {
                    // An update without a task id stores nothing but still redraws the
                    // notification (the helpers write the task before starting the service, so a
                    // download that ended before the service ran leaves nothing to show: it stops).
                    id?.let {
                        val title = intent.getStringExtra(EXTRA_TITLE) ?: it
                        val progress = intent.getFloatExtra(EXTRA_PROGRESS, 0f)
                        val downloaded = intent.getLongExtra(EXTRA_DOWNLOADED_BYTES, 0L)
                        val total = intent.getLongExtra(EXTRA_TOTAL_BYTES, 0L)
                        val status = intent.getStringExtra(EXTRA_STATUS) ?: "Downloading"
                        tasks[it] = ActiveTask(
                            id = it,
                            title = title,
                            progress = progress,
                            downloadedBytes = downloaded,
                            totalBytes = total,
                            status = status,
                            lastUpdated = SystemClock.elapsedRealtime()
                        )
                    }
                    // When an id-less update arrives and no task remains, for example after a
                    // completion already emptied the map, the service stops in 300 ms.
                    if (tasks.isEmpty()) scheduleStop(300) else updateNotification(force = true)
                }
                ACTION_COMPLETE_TASK -> {
                    // The task is removed before showCompletion so that its emptiness check sees
                    // the map without it.
                    id?.let { tasks.remove(it) }
                    val title = intent.getStringExtra(EXTRA_TITLE) ?: "Download"
                    showCompletion(title)
                }
                ACTION_CANCEL_TASK -> {
                    // The notification's Cancel action.
                    id?.let { cancelListeners.forEach { listener -> listener(it) }; tasks.remove(it) }
                    if (tasks.isEmpty()) {
                        scheduleStop(300)
                    } else {
                        updateNotification(force = true)
                    }
                }
                ACTION_FAIL_TASK -> {
                    id?.let { tasks.remove(it) }
                    val title = intent.getStringExtra(EXTRA_TITLE) ?: "Download"
                    val error = intent.getStringExtra(EXTRA_ERROR) ?: "Download failed"
                    showFailure(title, error)
                }
            }
        }
        // Not restarted after the system kills it, which fits state kept only in memory.
        return START_NOT_STICKY
    }

    /**
     * Only drops the map entry; the caller decides whether to redraw, show a result or stop.
     */
    private fun removeTaskDirectly(id: String) {
        tasks.remove(id)
    }

    /**
     * Cancels any earlier stop before arming a new one, so only the most recent delay counts: a
     * 300 ms stop followed by a 2000 ms one stops at 2000 ms.
     */
    @Synchronized
    internal fun scheduleStop(delayMs: Long) {
        downloadJob?.cancel()
        downloadJob = scope.launch {
            delay(delayMs)
            stopSelf()
        }
    }

    internal fun updateNotification(force: Boolean = false) {
        val now = SystemClock.elapsedRealtime()
        // Forced calls from the command and result paths ignore the throttle but still reset its
        // timestamp.
        if (!force && now - lastUpdateTime < 250) {
            return
        }
        lastUpdateTime = now

        val notification = buildNotification()
        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    private fun buildNotification(): Notification {
        // Takes a snapshot so the list stays the same while it is read, even if tasks changes
        // concurrently.
        val list = tasks.values.toList()
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )

        // Neutral placeholder used when the service must go foreground but no task is stored yet.
        if (list.isEmpty()) {
            val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            builder.setContentTitle("Downloads")
            builder.setContentText("Background downloads")
            builder.setSmallIcon(R.drawable.ic_orus_luc)
            builder.setContentIntent(pendingIntent)
            builder.setOngoing(true)
            builder.setPriority(0)
            builder.setSilent(true)
            return builder.build()
        }

        // Shows the task updated most recently; the elvis only satisfies the nullable type, since
        // the list is known to be non-empty here.
        val primary = list.maxByOrNull { it.lastUpdated } ?: list.first()
        // Truncates and clamps: progress 0.456 gives 45, and 1.3 gives 100.
        val progressInt = (primary.progress * 100).toInt().coerceIn(0, 100)
        val downloadedStr = formatBytes(primary.downloadedBytes)
        val totalStr = formatBytes(primary.totalBytes)

        val lowerStateKey = primary.status.lowercase()
        // Matched case-insensitively, so "Extracting" and "INSTALLING" both switch the title to
        // the status and make the bar indeterminate.
        val isExtracting = lowerStateKey == "extracting" || lowerStateKey == "installing"

        val title = if (isExtracting) {
            "${primary.status}: ${primary.title}"
        } else {
            "Downloading: ${primary.title}"
        }

        // With two tasks and a primary at 0.5 of 3072 bytes this reads "(2 active) 50% · 1.5 KB /
        // 3.0 KB"; an unknown total leaves only "50%".
        val content = buildString {
            if (list.size > 1) {
                append("(${list.size} active) ")
            }
            if (primary.totalBytes > 0) {
                append("$progressInt% · $downloadedStr / $totalStr")
            } else {
                append("$progressInt%")
            }
        }

        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
        builder.setContentTitle(title)
        builder.setContentText(content)
        builder.setSmallIcon(R.drawable.ic_orus_luc)
        builder.setContentIntent(pendingIntent)
        builder.setOngoing(true)
        // Progress bar is indeterminate while extracting or installing
        builder.setProgress(100, progressInt, isExtracting)
        builder.setOnlyAlertOnce(true)
        builder.setPriority(0)
        builder.setSilent(true)
        builder.setCategory(Notification.CATEGORY_PROGRESS)
        // Targets the task being shown; a tap comes back as ACTION_CANCEL_TASK in onStartCommand.
        val cancelIntent = Intent(this, DownloadForegroundService::class.java).apply {
            action = ACTION_CANCEL_TASK
            putExtra(EXTRA_TASK_ID, primary.id)
        }
        // Request code 1 keeps this apart from the content intent's code 0, and
        // FLAG_UPDATE_CURRENT replaces the extra so the button always cancels the current primary.
        builder.addAction(
            R.drawable.ic_lucide_x,
            getString(R.string.btn_cancel),
            PendingIntent.getService(this, 1, cancelIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        )

        return builder.build()
    }


    /**
     * The final message appears only when no other task is still running; otherwise the progress
     * view is redrawn for the tasks that remain.
     */
    internal fun showCompletion(title: String) {
        if (tasks.isEmpty()) {
            val intent = Intent(this, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            val pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
            val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            builder.setContentTitle("Download Complete: $title")
            builder.setContentText("Ready for use")
            builder.setSmallIcon(R.drawable.ic_orus_luc)
            builder.setContentIntent(pendingIntent)
            builder.setOngoing(false)
            builder.setAutoCancel(true)
            builder.setPriority(0)
            builder.setSilent(true)

            // Detaching keeps the notification on screen after the service stops, and posting on
            // the same id replaces the progress view with this dismissible message.
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_DETACH)
            notificationManager.notify(NOTIFICATION_ID, builder.build())
            // Gives the message time to settle before stopSelf; a new command in those two seconds
            // cancels the stop.
            scheduleStop(2000)
        } else {
            updateNotification(force = true)
        }
    }

    /**
     * Mirrors showCompletion with the error as the text and a longer 3500 ms delay before
     * stopping.
     */
    internal fun showFailure(title: String, error: String) {
        if (tasks.isEmpty()) {
            val intent = Intent(this, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            val pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
            val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            builder.setContentTitle("Download Failed: $title")
            builder.setContentText(error)
            builder.setSmallIcon(R.drawable.ic_orus_luc)
            builder.setContentIntent(pendingIntent)
            builder.setOngoing(false)
            builder.setAutoCancel(true)
            builder.setPriority(0)
            builder.setSilent(true)

            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_DETACH)
            notificationManager.notify(NOTIFICATION_ID, builder.build())
            scheduleStop(3500)
        } else {
            updateNotification(force = true)
        }
    }
}
