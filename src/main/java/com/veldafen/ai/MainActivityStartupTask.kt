package com.veldafen.ai

import androidx.lifecycle.ViewModel
import app.domain.UpdateManager
import kotlinx.coroutines.CoroutineScope

/** Work [MainActivity] starts from its lifecycle callbacks. */
object MainActivityStartupTask {

    /**
     * The optional-update check of every start: not forced, so the update manager's cooldown applies. A newer release
     * shows through [UpdateManager.checkState]; a failure is kept there too and does not reach the activity.
     */
    @Suppress("FunctionName", "UNUSED_PARAMETER")
    suspend fun CheckForOptionalUpdate(scope: CoroutineScope, chatViewModel: ViewModel, updateManager: UpdateManager) {
        updateManager.checkForUpdates(force = false)
    }
}
