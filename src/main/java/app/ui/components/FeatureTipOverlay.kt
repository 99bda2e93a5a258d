/*
 * Draws a full-screen tip overlay whose colours come from appColors(), the palette AppTheme places
 * in LocalAppColors, which is dark outside AppTheme. It keeps no state of its own: the button only
 * calls onDismiss, so the caller must set visible to false for the overlay to go away.
 */
package app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.animation.FeatureIntroItem
import app.theme.appColors

/**
 * First-visit tip over a screen: a scrim and a card with the icon, title, description, one row per
 * feature and the confirm button. Only the button dismisses it; taps on the scrim are swallowed.
 */
@Composable
fun FeatureTipOverlay(
    visible: Boolean,
    icon: Int,
    title: String,
    description: String,
    confirmLabel: String,
    features: List<FeatureIntroItem>,
    onDismiss: () -> Unit,
) {
    // When hidden nothing is composed, so no scrim stays behind to catch touches.
    if (!visible) return
    val colors = appColors()
    // The empty click handler with no indication consumes scrim taps without a ripple, so they
    // never reach the screen beneath; the interaction source is remembered across recompositions.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.scrim)
            .clickable(remember { MutableInteractionSource() }, indication = null) {},
        contentAlignment = Alignment.Center,
    ) {
        // Modifier order matters: the outer 24 dp padding comes before clip and background,
        // leaving a scrim margin round the card, and the 20 dp after them pads inside it; children
        // sit 12 dp apart.
        Column(
            modifier = Modifier
                .padding(24.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(colors.surfaceSolid)
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // icon is a drawable resource id, drawn 32 dp in the accent colour with no content
            // description.
            Icon(painterResource(icon), contentDescription = null, modifier = Modifier.size(32.dp), tint = colors.accent)
            Text(title, color = colors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
            Text(description, color = colors.textSecondary, fontSize = 14.sp, textAlign = TextAlign.Center)
            // An empty list adds no rows, and the button then follows the description directly.
            features.forEach { feature ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Icon(painterResource(feature.icon), contentDescription = null, modifier = Modifier.size(20.dp), tint = colors.accent)
                    Column {
                        Text(feature.title, color = colors.textPrimary, fontSize = 14.5.sp, fontWeight = FontWeight.Medium)
                        Text(feature.description, color = colors.textMuted, fontSize = 13.sp)
                    }
                }
            }
            // A 999 dp radius exceeds half the 46 dp height, so both ends round fully; clipping
            // before clickable keeps the press ripple inside the pill.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(46.dp)
                    .clip(RoundedCornerShape(999.dp))
                    .background(colors.accent)
                    .clickable(onClick = onDismiss),
                contentAlignment = Alignment.Center,
            ) {
                // onAccent is accentInk; with a custom accent, AppTheme sets it to white below
                // 0.55 luminance and black otherwise.
                Text(confirmLabel, color = colors.onAccent, fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
