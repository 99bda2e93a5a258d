package app.common

import androidx.compose.runtime.MutableState

/**
 * A switch's change handler over three dialog flags (kind 12: the app lock switch). Switched on, it opens the PIN dialog
 * for the lock PIN ([targetState] false, [openState] true); switched off, it asks to confirm ([confirmState] true).
 */
class StateToggleLambda(
    private val targetState: MutableState<Boolean>,
    private val openState: MutableState<Boolean>,
    private val confirmState: MutableState<Boolean>,
    private val kind: Int,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        if (checked) {
            targetState.value = false
            openState.value = true
        } else {
            confirmState.value = true
        }
    }
}
