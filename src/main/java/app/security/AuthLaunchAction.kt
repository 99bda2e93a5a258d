package app.security

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import kotlinx.coroutines.CoroutineScope

/**
 * Passes the code it was built with, plus the captured state holders, to
 * onPinKeyPressed when invoked: a digit key of PinSheetContent. The argument order must match that call.
 */
class AuthLaunchAction(
    val context: Context,
    val onDismiss: () -> Unit,
    val scope: CoroutineScope,
    val code: String,
    val haptic: HapticFeedback,
    val onPinEntered: (String) -> Unit,
    val isPinError: MutableState<Boolean>,
    val pinError: MutableState<String?>,
    val pin: MutableState<String>,
    val confirmPin: MutableState<String>,
    val step: MutableIntState,
    val offsetAnimation: Animatable<Float, AnimationVector1D>,
) : Function0<Unit> {
    override fun invoke() {
        onPinKeyPressed(
            context,
            onDismiss,
            scope,
            code,
            haptic,
            onPinEntered,
            isPinError,
            pinError,
            pin,
            confirmPin,
            step,
            offsetAnimation,
        )
    }
}
