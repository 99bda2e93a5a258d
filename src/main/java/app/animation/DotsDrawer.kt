/*
 * Draws a ring of dotCount oval dots rotated about the canvas center, each offset from the shared
 * phase by its own step. While a dot's phase is in 0.3 to 0.6, the dot bounces outward. It serves
 * as a draw callback and reads phase.value on every call, so the dots follow the animated state.
 */
package app.animation

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.rotate
import kotlin.math.min
import kotlin.math.sign

class DotsDrawer(
    private val dotCount: Int,
    private val phaseStep: Float,
    private val dotSpacing: Float,
    private val phase: androidx.compose.runtime.State<Float>,
    private val dotColor: Color,
) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        val minSide = min(drawScope.size.width, drawScope.size.height)
        val centerX = drawScope.size.width / 2f
        val centerY = drawScope.size.height / 2f
        // Each dot is 0.1875 of the shorter side long and a third as wide. For example, a 160 by
        // 200 canvas gives 30 by 10.
        val dotWidth = minSide * 0.1875f
        val dotHeight = dotWidth / 3f
        for (index in 1..dotCount) {
            // Wrap the dot's phase into [0, 1).
            var delta = (phase.value - phaseStep * index) % 1f
            // The % operator keeps the sign of the dividend, so a remainder of -0.25 is shifted to
            // 0.75.
            if (delta != 0f && sign(delta) != sign(1f)) {
                delta += 1f
            }
            // Rests at 1.5 outside 0.3 to 0.6. It eases out to 1.9 at 0.5 and back to 1.5 by 0.6.
            // For example, delta 0.4 gives 1.5 + 0.4 * DotEasing.transform(0.5).
            val yFactor = when {
                delta < 0f -> 1.5f
                delta < 0.3f -> 1.5f
                delta < 0.5f -> 1.5f + 0.39999998f * DotEasing.transform((delta - 0.3f) / 0.2f)
                delta < 0.6f -> 1.9f - 0.39999998f * DotEasing.transform((delta - 0.5f) / 0.1f)
                else -> 1.5f
            }
            // At yFactor 1.5 the oval spans from one to two dot widths below the center before
            // rotation.
            val offsetY = (yFactor - 0.5f) * dotWidth
            // Angles are in degrees and index starts at 1, so the first dot is already turned by
            // dotSpacing.
            val rotationAngle = index * dotSpacing
            val pivot = Offset(centerX, centerY)
            drawScope.rotate(rotationAngle, pivot) {
                val dotOffset = Offset(
                    x = centerX - dotHeight / 2f,
                    y = offsetY + centerY,
                )
                val dotSize = Size(dotHeight, dotWidth)
                drawOval(dotColor, dotOffset, dotSize)
            }
        }
    }
}
