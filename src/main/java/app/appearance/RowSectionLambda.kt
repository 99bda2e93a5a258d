/*
 * Captures every SettingsRow argument at construction and replays them unchanged on each
 * composition, so the row can be passed as a parameterless composable; description, color and
 * dualColors may be null and are forwarded as is.
 */
package app.appearance

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

class RowSectionLambda(
    private val iconRes: Int,
    private val label: String,
    private val description: String?,
    private val color: Color?,
    private val dualColors: Pair<Color, Color>?,
    private val shape: Shape,
    private val onClick: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Forwards the captured row arguments to SettingsRow.
        SettingsRow(iconRes, label, description, color, dualColors, shape, onClick)
    }
}
