package app.security

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class StateFlagAction(
    val canUsePassword: State<Boolean>,
    val usePasswordInput: MutableState<Boolean>,
    val unlockRequested: MutableState<Boolean>,
    val recoveryMode: MutableState<Boolean>,
    val variant: Int,
) : Function0<Unit> {
    override fun invoke() {
        // When a password can be used, both variants switch to password input. Otherwise both
        // enter recovery mode, and variant 0 clears unlockRequested while any other variant sets
        // it.
        when (variant) {
            0 -> {
                if (canUsePassword.value) {
                    usePasswordInput.value = true
                } else {
                    unlockRequested.value = false
                    recoveryMode.value = true
                }
            }
            else -> {
                if (canUsePassword.value) {
                    usePasswordInput.value = true
                } else {
                    unlockRequested.value = true
                    recoveryMode.value = true
                }
            }
        }
    }
}
