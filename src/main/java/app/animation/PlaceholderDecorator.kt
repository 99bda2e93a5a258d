/*
 * Draws a text field's inner field inside a full-width, center-aligned Box, with a label behind it
 * while the text is empty. The label is emitted before the inner field, so the field is drawn on
 * top, and both sit at the centre.
 */
package app.animation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.sp

/**
 * Decorates the text field with a placeholder label, shown while the text is empty
 * and [showPlaceholder] is off.
 */
class PlaceholderDecorator(
    private val text: String,
    private val showPlaceholder: Boolean,
    private val label: String,
    private val color: Long,
) : @Composable (@Composable () -> Unit) -> Unit {
    @Composable
    override fun invoke(innerTextField: @Composable () -> Unit) {
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            if (text.isEmpty() && !showPlaceholder) {
                // Trimming line height at both ends and dropping font padding keep the 22sp line
                // box centred, with no extra space above or below.
                val style = TextStyle(
                    lineHeight = 22.sp,
                    platformStyle = PlatformTextStyle(includeFontPadding = false),
                    lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.Both),
                )
                // color holds packed colour bits, which become a Color when they are reinterpreted
                // as ULong.
                Text(label, color = Color(color.toULong()), fontSize = 16.sp, style = style)
            }
            innerTextField()
        }
    }
}
