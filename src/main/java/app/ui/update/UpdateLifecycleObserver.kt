/*
 * Installs the update once the user returns from the install-permission settings. On each
 * lifecycle event it checks four things: the event is a resume, the permission was asked for, the
 * download is ready, and the manager now reports that installs are allowed.
 */
package app.ui.update

import android.content.Context
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.domain.UpdateManager
import com.veldafen.ai.domain.model.UpdateDownloadState

/**
 * The update dialog's observer (DispatchLambda case 4): back from the install-permission settings with the
 * permission granted, the ready download is installed.
 */
class UpdateLifecycleObserver(
    private val updateManager: UpdateManager,
    private val context: Context,
    private val downloadState: State<*>,
    private val installPermissionRequested: State<*>,
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // A safe cast, so any other download state (or a null one) reads as not ready and nothing
        // is installed.
        val ready = downloadState.value as? UpdateDownloadState.ReadyToInstall
        // The manager is asked again on every resume, because coming back with the permission
        // still refused must not start an install.
        if (event == Lifecycle.Event.ON_RESUME && installPermissionRequested.value == true && ready != null &&
            updateManager.canRequestPackageInstalls(context)
        ) {
            updateManager.installUpdate(context, ready.apkFile)
        }
    }
}
