/*
 * Lays out the body of a modal inside a caller's column: an accent-tinted icon, a centred title
 * and message, an optional list of feature rows, and then the buttons. When label is non-null a
 * secondary and a primary button share one row in equal halves; otherwise a single primary button
 * spans the full width. The primary button calls onClose, while the secondary calls onConfirm and
 * then onCancel. Each button owns a remembered interaction source handed to both pressScale and
 * clickable, and its caption falls back to fallbackText when buttonText is blank.
 */
package app.animation

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.components.pressScale
import app.theme.AppUiColors

/**
 * items decides whether the feature list appears, label whether the secondary button exists, and a
 * blank buttonText switches the primary caption to fallbackText.
 */
class BlurModalContent(
    private val iconId: Int,
    private val colors: AppUiColors,
    private val items: List<FeatureIntroItem>,
    private val label: String?,
    private val onClose: () -> Unit,
    private val title: String,
    private val message: String,
    private val onConfirm: () -> Unit,
    private val onCancel: () -> Unit,
    private val buttonText: String,
    private val fallbackText: String
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // A null content description leaves the icon out of accessibility announcements, so only
        // the texts describe the dialog.
        Icon(
            painter = painterResource(iconId),
            contentDescription = null,
            modifier = Modifier.size(38.dp),
            tint = colors.accent
        )
        // Title and message stay together 6dp apart and centred, independent of the spacing the
        // caller's column uses.
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = title,
                color = colors.textPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center
            )
            Text(
                text = message,
                color = colors.textSecondary,
                fontSize = 13.5.sp,
                textAlign = TextAlign.Center,
                lineHeight = 19.sp
            )
        }
        // An empty list emits nothing at all, including the 4dp vertical padding.
        if (items.isNotEmpty()) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // One row per item in list order, with a small icon beside the item's title
                // stacked over its description.
                for (item in items) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            painter = painterResource(item.icon),
                            contentDescription = null,
                            modifier = Modifier.size(19.dp),
                            tint = colors.textSecondary
                        )
                        Column(
                            verticalArrangement = Arrangement.spacedBy(1.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = item.title,
                                color = colors.textPrimary,
                                fontSize = 13.5.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Text(
                                text = item.description,
                                color = colors.textTertiary,
                                fontSize = 12.sp,
                                lineHeight = 16.sp
                            )
                        }
                    }
                }
            }
        }
        // Adds 2dp before the buttons on top of any spacing the parent column applies.
        Spacer(Modifier.height(2.dp))
        if (label != null) {
            // Secondary and primary buttons side by side
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The same source feeds pressScale and clickable, so the press feedback reacts to
                // this button's own touches.
                val secondarySource = remember { MutableInteractionSource() }
                // Weight 1 on both boxes splits the row evenly after the 10dp gap: a 300dp row
                // gives (300 - 10) / 2 = 145dp each.
                Box(
                    modifier = Modifier
                        .weight(1.0f)
                        .height(48.dp)
                        .pressScale(0.98f, secondarySource)
                        .clip(RoundedCornerShape(999.dp))
                        .background(colors.button)
                        .clickable(
                            interactionSource = secondarySource,
                            indication = null,
                            role = Role.Button,
                            onClick = {
                                onConfirm()
                                onCancel()
                            }
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // label is known to be non-null inside this branch.
                    Text(
                        text = label,
                        color = colors.textPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
                val primarySource = remember { MutableInteractionSource() }
                Box(
                    modifier = Modifier
                        .weight(1.0f)
                        .height(48.dp)
                        .pressScale(0.98f, primarySource)
                        .clip(RoundedCornerShape(999.dp))
                        .background(colors.accent)
                        .clickable(
                            interactionSource = primarySource,
                            indication = null,
                            role = Role.Button,
                            onClick = onClose
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = if (buttonText.isBlank()) fallbackText else buttonText,
                        color = colors.onAccent,
                        fontSize = 14.5.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        } else {
            // Without a label the primary button takes the full width, with a 15sp caption instead
            // of the 14.5sp one used in the two-button row.
            val primarySource = remember { MutableInteractionSource() }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .pressScale(0.98f, primarySource)
                    .clip(RoundedCornerShape(999.dp))
                    .background(colors.accent)
                    .clickable(
                        interactionSource = primarySource,
                        indication = null,
                        role = Role.Button,
                        onClick = onClose
                    ),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = if (buttonText.isBlank()) fallbackText else buttonText,
                    color = colors.onAccent,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
