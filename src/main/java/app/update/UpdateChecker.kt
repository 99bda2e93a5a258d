package app.update

import android.content.Context
import app.domain.UpdateManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** What the settings' Updates row checks with: the app's update manager. */
typealias UpdateChecker = UpdateManager

/**
 * Checks for an update now, in [scope]; a null checker does nothing. The result shows as the row's
 * badge (the manager's check state).
 */
fun UpdateChecker?.checkForUpdates(scope: CoroutineScope, context: Context, onMessage: (String) -> Unit) {
    if (this != null) scope.launch { checkForUpdates(true) }
}
