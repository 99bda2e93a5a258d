package app.security

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class StateFlagAction(
    val enabledState: State<Boolean>,
    val confirmOffState: MutableState<Boolean>,
    val duressPinDialogState: MutableState<Boolean>,
    val pinDialogState: MutableState<Boolean>,
    val variant: Int,
) : Function0<Unit> {
    override fun invoke() {
        // When the lock (variant 0) or the panic PIN (variant 1) is on, both ask to turn it off.
        // Otherwise both open the PIN dialog, and variant 0 clears duressPinDialogState while any
        // other variant sets it.
        when (variant) {
            0 -> {
                if (enabledState.value) {
                    confirmOffState.value = true
                } else {
                    duressPinDialogState.value = false
                    pinDialogState.value = true
                }
            }
            else -> {
                if (enabledState.value) {
                    confirmOffState.value = true
                } else {
                    duressPinDialogState.value = true
                    pinDialogState.value = true
                }
            }
        }
    }
}
