package app.security

import android.content.Context
import anim.ControllerFlows
import app.ai.tasks.ModeStore
import androidx.compose.runtime.MutableState
import gate.UnlockGate
import app.ui.util2.UiHelpers
import input.InputEventSink

/**
 * Passes the code it was built with, plus the captured state holders, to
 * UiHelpers.startAuthentication when invoked. The argument order must match that call.
 */
class AuthLaunchAction(
    val context: Context,
    val onUnlocked: () -> Unit,
    val gate: UnlockGate,
    val code: String,
    val onDismiss: InputEventSink,
    val onCodeChange: (String) -> Unit,
    val hasAppLock: MutableState<Boolean>,
    val canUseBiometric: MutableState<Boolean>,
    val canUsePassword: MutableState<Boolean>,
    val usePasswordInput: MutableState<Boolean>,
    val autoLockUiState: ModeStore,
    val offsetAnimation: ControllerFlows,
) : Function0<Unit> {
    override fun invoke() {
        UiHelpers.startAuthentication(
            context,
            onUnlocked,
            gate,
            code,
            onDismiss,
            onCodeChange,
            hasAppLock,
            canUseBiometric,
            canUsePassword,
            usePasswordInput,
            autoLockUiState,
            offsetAnimation,
        )
    }
}
