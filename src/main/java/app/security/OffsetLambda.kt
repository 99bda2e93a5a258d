package app.security

import anim.ControllerFlows
import sizing.Dimension
import unit.Density
import unit.ListUtils
import unit.TimeSpan

class OffsetLambda(
    val x: ControllerFlows,
    val classId: Int,
) : (Density) -> TimeSpan {
    override fun invoke(density: Density): TimeSpan {
        // Both classId branches round the current value and pack it with 0 as the second
        // component.
        return when (classId) {
            0 -> {
                // currentValue must be a Number, or the cast throws.
                val packed = ListUtils.pack(Dimension.roundToInt((x.currentValue() as Number).toFloat()), 0)
                TimeSpan(packed)
            }
            else -> {
                val packed = ListUtils.pack(Dimension.roundToInt((x.currentValue() as Number).toFloat()), 0)
                TimeSpan(packed)
            }
        }
    }
}
