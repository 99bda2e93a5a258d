package app.security

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import kotlinx.coroutines.CoroutineScope

/**
 * Makes the same call as AuthLaunchAction but carries no code: the "0" key of PinSheetContent. Because its
 * constructor order differs, the arguments are rearranged into the order onPinKeyPressed expects.
 */
class AuthLaunchDefaultAction(
    val haptic: HapticFeedback,
    val context: Context,
    val scope: CoroutineScope,
    val onPinEntered: (String) -> Unit,
    val onDismiss: () -> Unit,
    val isPinError: MutableState<Boolean>,
    val pinError: MutableState<String?>,
    val step: MutableIntState,
    val pin: MutableState<String>,
    val offsetAnimation: Animatable<Float, AnimationVector1D>,
    val confirmPin: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        // Starts the key press with the fixed code "0"
        onPinKeyPressed(
            context,
            onDismiss,
            scope,
            "0",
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
