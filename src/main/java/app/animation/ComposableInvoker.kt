/*
 * Picks a text composable by kind: 0 renders LabelText and any other value renders CaptionText,
 * each given the same modifier, label and color.
 */
package app.animation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.ui.CaptionText
import app.ui.LabelText

@Composable
fun ComposableInvoker(
    modifier: Modifier,
    label: String,
    color: Color,
    kind: Int,
) {
    when (kind) {
        0 -> LabelText(
            modifier,
            label,
            color,
        )

        else -> CaptionText(
            modifier,
            label,
            color,
        )
    }
}
