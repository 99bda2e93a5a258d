package foreground

import android.app.Notification
import android.app.Service
import android.content.pm.ServiceInfo

/**
 * Promotes a download service to the foreground with the dataSync type its manifest entry declares
 * (API 29+), under the downloads notification id.
 */
object ForegroundServiceStarter {
    private const val NOTIFICATION_ID = 2026

    fun start(service: Service, notification: Notification) {
        service.startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
    }
}
