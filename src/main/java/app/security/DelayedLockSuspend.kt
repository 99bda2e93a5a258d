package app.security

import android.content.Context
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import applock.AppLockUi
import com.veldafen.ai.data.security.AppLockManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class DelayedLockSuspend(
    val isDialog: Boolean,
    val unlocked: State<Boolean>,
    val context: Context,
    val haptic: HapticFeedback,
    val lockManager: AppLockManager,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only a dialog with unlocked set waits and finishes the unlock. In every other case
        // this returns at once.
        if (unlocked.value && isDialog) {
            // Short pause before finishing the unlock
            delay(250L)
            AppLockUi.finishUnlock(context, haptic, lockManager)
        }
    }
}
