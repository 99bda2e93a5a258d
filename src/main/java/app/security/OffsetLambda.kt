package app.security

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

class OffsetLambda(
    val x: Animatable<Float, AnimationVector1D>,
    val classId: Int,
) : (Density) -> IntOffset {
    override fun invoke(density: Density): IntOffset {
        // Both classId branches round the current value and pair it with 0 as the second
        // component.
        return when (classId) {
            0 -> {
                IntOffset(x.value.roundToInt(), 0)
            }
            else -> {
                IntOffset(x.value.roundToInt(), 0)
            }
        }
    }
}
