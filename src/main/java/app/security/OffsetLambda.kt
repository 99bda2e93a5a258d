package app.security

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

class OffsetLambda(
    val shakeOffset: Animatable<Float, AnimationVector1D>,
    val kind: Int,
) : (Density) -> IntOffset {
    override fun invoke(density: Density): IntOffset {
        // Both kind branches round the current value and pair it with 0 as the second
        // component.
        return when (kind) {
            0 -> {
                IntOffset(shakeOffset.value.roundToInt(), 0)
            }
            else -> {
                IntOffset(shakeOffset.value.roundToInt(), 0)
            }
        }
    }
}
