/*
 * Updates a nullable Boolean state picked by variant and then delegates to the wrapped action;
 * variants 0 to 2 go through setShown or setActive.
 */
package app.chat.ui

import androidx.compose.runtime.MutableState

internal class ResetStateAction(
    private val action: () -> Unit,
    private val showSheet: MutableState<Boolean?>,
    private val variant: Int
) : () -> Unit {
    override fun invoke() {
        // Reset the state first, then run the action
        when (variant) {
            0, 1 -> setShown(showSheet, false)
            2 -> setActive(showSheet, false)
            // Variant 5 stores null, and every other unlisted variant stores false directly.
            5 -> showSheet.value = null
            else -> showSheet.value = false
        }
        this.action()
    }
}
