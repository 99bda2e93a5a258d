/*
 * Applies an animated numeric state to a graphics layer, with the kind value choosing the
 * property. Kind 3 sets both scales, kind 4 sets Z rotation, and every other kind sets alpha. The
 * state is read each time the layer block runs.
 */
package app.chat.ui

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

class GraphicsLayerLambda(
    private val alphaState: State<Number>,
    private val kind: Int,
) : Function1<GraphicsLayerScope, Unit> {
    override fun invoke(scope: GraphicsLayerScope) {
        when (kind) {
            0 -> {
                scope.alpha = alphaState.value.toFloat()
            }

            1 -> {
                scope.alpha = alphaState.value.toFloat()
            }

            2 -> {
                scope.alpha = alphaState.value.toFloat()
            }

            3 -> {
                // The same value drives both axes, so a value of 1.2 scales the layer uniformly by
                // 20 percent.
                scope.scaleX = alphaState.value.toFloat()
                scope.scaleY = alphaState.value.toFloat()
            }

            4 -> {
                scope.rotationZ = alphaState.value.toFloat()
            }

            5 -> {
                scope.alpha = alphaState.value.toFloat()
            }

            6 -> {
                scope.alpha = alphaState.value.toFloat()
            }

            else -> {
                scope.alpha = alphaState.value.toFloat()
            }
        }
    }
}
