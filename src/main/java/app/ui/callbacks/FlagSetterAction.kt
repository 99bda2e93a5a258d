/*
 * Applies a Boolean to one target chosen by kind. Kind 0 enables or disables a back-pressed
 * callback, and kind 1 sets MainActivity's dark system bar icons to the opposite of the flag and
 * then reapplies the bars. Any other kind clears view focus when the flag is true and requests it
 * when false.
 */
package app.ui.callbacks

import android.view.View
import androidx.activity.OnBackPressedCallback
import com.veldafen.ai.MainActivity

/**
 * Sets a flag on its target by kind.
 */
class FlagSetterAction(
    private val flag: Boolean,
    private val kind: Int,
    private val target: Any?,
) : () -> Unit {
    constructor(flag: Boolean, view: View) : this(flag = flag, kind = 2, target = view)

    override fun invoke() {
        when (kind) {
            0 -> {
                val callback = target as OnBackPressedCallback
                callback.isEnabled = flag
            }
            1 -> {
                val activity = target as MainActivity
                activity.useDarkSystemBarIcons = !flag
                activity.applyAppSystemBars()
            }
            else -> {
                val view = target as View
                if (flag) view.clearFocus() else view.requestFocus()
            }
        }
    }
}
