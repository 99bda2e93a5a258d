package app.ui.widgets

import androidx.compose.foundation.gestures.ScrollScope
import kotlin.jvm.internal.Ref

/**
 * Scrolls by the change of an animated value, tracking the value reached so far.
 */
class FloatAnimator(
    private val value: Ref.FloatRef,
    private val scrollScope: ScrollScope,
    private val kind: Int,
) : (Float, Float) -> Unit {
    override fun invoke(target: Float, unused: Float) {
        when (kind) {
            0 -> {
                // scrollBy returns the distance actually consumed, so value advances only that
                // far. Example: at 10 toward 30, consuming 15 leaves 25.
                val remaining = target - value.element
                value.element += scrollScope.scrollBy(remaining)
            }
            else -> {
                // This computes the same result as kind 0.
                val previous = value.element
                value.element = scrollScope.scrollBy(target - previous) + previous
            }
        }
    }
}
