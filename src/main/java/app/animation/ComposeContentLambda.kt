package app.animation

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Composable lambdas selected by [caseIndex]: the first two place the inner content
 * in a full-width box, the third draws the default indicator with white colors.
 */
class ComposeContentLambda(
    @JvmField val caseIndex: Int
) : @Composable (Any?) -> Unit {

    companion object {
        @JvmField
        val paddedContent = ComposeContentLambda(0)

        @JvmField
        val innerContent = ComposeContentLambda(1)

        @JvmField
        val whiteSliderThumb = ComposeContentLambda(2)
    }

    /**
     * Any caseIndex other than 0 or 1 runs the indicator branch, and cases 0 and 1 run the same
     * code. Each cast below throws ClassCastException on an argument of the wrong type.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun invoke(p1: Any?): Unit = when (caseIndex) {
        // ------------------------------------------------------------
        // paddedContent  –  inner content in a full-width box
        // ------------------------------------------------------------
        0 -> {
            @Suppress("UNCHECKED_CAST")
            val content = p1 as @Composable () -> Unit
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.BottomStart) {
                content()
            }
        }

        // ------------------------------------------------------------
        // innerContent  –  inner content in a full-width box
        // ------------------------------------------------------------
        1 -> {
            @Suppress("UNCHECKED_CAST")
            val content = p1 as @Composable () -> Unit
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.BottomStart) {
                content()
            }
        }

        // ------------------------------------------------------------
        // whiteSliderThumb  –  default indicator with white colors
        // ------------------------------------------------------------
        else -> {
            @Suppress("UNUSED_VARIABLE")
            val sliderState = p1 as SliderState
            // remembered interaction source, created on first composition
            val interactionSource = remember { MutableInteractionSource() }
            SliderDefaults.Thumb(
                interactionSource = interactionSource,
                colors = SliderDefaults.colors(thumbColor = Color.White),
            )
        }
    }
}
