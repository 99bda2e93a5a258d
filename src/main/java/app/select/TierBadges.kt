/*
 * Small pill badges that mark an option as gated behind a tier. ProBadge and UltraBadge differ
 * only in their default text and colours: accent with accentInk for Pro, and the text colour with
 * bg for Ultra. Both hand off to the private TierBadge, which applies the shared pill shape and
 * type.
 */
package app.select

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.appColors

/** The small pill that marks an option or feature as needing the Pro tier. */
@Composable
fun ProBadge(modifier: Modifier = Modifier, text: String = "PRO", fontSize: TextUnit = 10.sp) {
    val colors = appColors()
    // Accent fill with accentInk text, so the label stays readable on the accent colour.
    TierBadge(modifier, text, fontSize, colors.accent, colors.accentInk)
}

/** The small pill that marks an option or feature as needing the Ultra tier. */
@Composable
fun UltraBadge(modifier: Modifier = Modifier, text: String = "ULTRA", fontSize: TextUnit = 10.sp) {
    val colors = appColors()
    // Inverted colours: the theme's text colour fills the pill and the background colour becomes
    // the text.
    TierBadge(modifier, text, fontSize, colors.text, colors.bg)
}

@Composable
private fun TierBadge(modifier: Modifier, text: String, fontSize: TextUnit, background: Color, textColor: Color) {
    // A 999dp corner radius rounds the ends fully at any height; clip runs before background so
    // the fill follows that shape, and maxLines = 1 keeps the pill to one line.
    Text(
        text,
        modifier = modifier
            .clip(RoundedCornerShape(999.dp))
            .background(background)
            .padding(horizontal = 6.dp, vertical = 2.dp),
        color = textColor,
        fontSize = fontSize,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
    )
}
