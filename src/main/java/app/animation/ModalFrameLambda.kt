/*
 * Holds the arguments of a ModalFrame call and replays them through ComposeStateHelper.ModalFrame
 * with the composer it is given.
 */
package app.animation

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

// Restarts ModalFrame with the arguments captured from the previous composition.
class ModalFrameLambda(
    private val modifier: Modifier,
    private val alpha: Float,
    private val backgroundColor: Long,
    private val frameStyle: Int,
    private val paddingStart: Int,
    private val changed: Int,
    private val defaults: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changedFlags: Int) {
        // The captured changed value gets its lowest bit set before updateChangedFlags, so 4
        // becomes 5, while defaults passes through untouched.
        val flags = updateChangedFlags(changed or 1)
        ComposeStateHelper.ModalFrame(modifier, alpha, backgroundColor, frameStyle, paddingStart, composer, flags, defaults)
    }
}
