/*
 * Returns a composable Modifier extension that collects whether the interaction source is pressed.
 * It springs a graphicsLayer scale between 1 and pressedScale. It must be applied during
 * composition, because it calls composable state functions.
 */
package app.animation

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import app.theme.AppMotion

// Animates the element's scale to pressedScale while it is pressed.
fun pressScaleModifier(interactionSource: InteractionSource, pressedScale: Float): @Composable Modifier.() -> Modifier = {
    val pressed by interactionSource.collectIsPressedAsState()
    val scale by animateFloatAsState(
        targetValue = if (pressed) pressedScale else 1f,
        animationSpec = AppMotion.fastSpring,
        label = "pressScale",
    )
    graphicsLayer {
        // Both axes take the same value, so the element keeps its aspect ratio while shrinking or
        // growing.
        scaleX = scale
        scaleY = scale
    }
}
