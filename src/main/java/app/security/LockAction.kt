/*
 * Turns one unlock submission into a no-argument callback, so a UI element can trigger it without
 * knowing the state it needs.
 */
package app.security

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import applock.AppLockUi
import com.veldafen.ai.data.security.AppLockManager
import kotlinx.coroutines.CoroutineScope

/**
 * Callback that passes the captured code and state holders to AppLockUi.submitUnlock when invoked.
 * It holds no logic of its own.
 */
class LockAction(
    val context: Context,
    val lockManager: AppLockManager,
    val scope: CoroutineScope,
    val code: String,
    val haptic: HapticFeedback,
    val unlocked: MutableState<Boolean>,
    val pin: MutableState<String>,
    val isError: MutableState<Boolean>,
    val offsetAnimation: Animatable<Float, AnimationVector1D>,
) : Function0<Unit> {
    override fun invoke() {
        // Arguments go in the order submitUnlock declares. Because unlocked and isError are both
        // MutableState<Boolean>, swapping them would still compile but would write the result flag
        // and the error flag into each other.
        AppLockUi.submitUnlock(
            context,
            lockManager,
            scope,
            code,
            haptic,
            unlocked,
            pin,
            isError,
            offsetAnimation,
        )
    }
}
