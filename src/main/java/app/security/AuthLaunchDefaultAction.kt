package app.security

import android.content.Context
import anim.ControllerFlows
import app.ai.tasks.ModeStore
import androidx.compose.runtime.MutableState
import gate.UnlockGate
import app.ui.util2.UiHelpers
import input.InputEventSink

/**
 * Makes the same call as AuthLaunchAction but carries no code. Because its constructor order
 * differs, the arguments are rearranged into the order startAuthentication expects.
 */
class AuthLaunchDefaultAction(
    val onDismiss: InputEventSink,
    val context: Context,
    val gate: UnlockGate,
    val onCodeChange: (String) -> Unit,
    val onUnlocked: () -> Unit,
    val hasAppLock: MutableState<Boolean>,
    val canUseBiometric: MutableState<Boolean>,
    val autoLockUiState: ModeStore,
    val canUsePassword: MutableState<Boolean>,
    val offsetAnimation: ControllerFlows,
    val usePasswordInput: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        // Starts authentication with the fixed code "0"
        UiHelpers.startAuthentication(
            context,
            onUnlocked,
            gate,
            "0",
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
