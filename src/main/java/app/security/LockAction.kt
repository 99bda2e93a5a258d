package app.security

import android.content.Context
import anim.ControllerFlows
import androidx.compose.runtime.MutableState
import com.veldafen.ai.data.security.AppLockManager
import input.InputEventSink
import kotlinx.coroutines.CoroutineScope
import sizing.Dimension

/**
 * Callback that passes the captured code and state holders to Dimension.submitUnlock when invoked.
 * It holds no logic of its own.
 */
class LockAction(
    val context: Context,
    val lockManager: AppLockManager,
    val scope: CoroutineScope,
    val code: String,
    val onDismiss: InputEventSink,
    val autoLockUi: MutableState<Boolean>,
    val unlockRequested: MutableState<Boolean>,
    val recoveryMode: MutableState<Boolean>,
    val offsetAnimation: ControllerFlows,
) : Function0<Unit> {
    override fun invoke() {
        Dimension.submitUnlock(
            context,
            lockManager,
            scope,
            code,
            onDismiss,
            autoLockUi,
            unlockRequested,
            recoveryMode,
            offsetAnimation,
        )
    }
}
