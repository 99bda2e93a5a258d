/*
 * Builds the dropdown card for a subscription-gated select menu: a rounded, bordered column,
 * scaled and faded by two State values, with one clickable row per option. Each row compares its
 * value with selectedValue to highlight the current choice. It compares requiredTier with
 * currentTier to decide whether the row is locked. Clicking any row sets menuState to false, then
 * reports either the option's value through onSelect or its required tier through onUpgradeClick.
 * The background variable is switched for each row and then restored, so only the selected row
 * gets the soft accent fill.
 */
package app.animation

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.select.ProBadge
import app.select.UltraBadge
import app.theme.AppUiColors
import com.veldafen.ai.domain.model.SubscriptionTier

/**
 * Content of the options menu: a column of selectable rows, one per option, with a tier badge
 * and a locked look for options above the current subscription tier.
 */
class SubscriptionOptionsList(
    private val menuScale: State<Float>,
    private val menuAlpha: State<Float>,
    private val colors: AppUiColors,
    private val options: List<SelectOption>,
    private val selectedValue: String,
    private val currentTier: SubscriptionTier?,
    private val onSelect: Function1<String, Unit>,
    private val onUpgradeClick: Function1<Any?, Unit>,
    private val menuState: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val palette = colors
        var background = palette.surface
        // IntrinsicSize.Max sizes the card to its widest row's natural width, and widthIn then
        // clamps that to 130–240dp. A row wanting 300dp, for example, is capped at 240dp and its
        // single-line label is cut short.
        val cardModifier = Modifier.width(IntrinsicSize.Max).widthIn(130.dp, 240.dp)
        // The layer block is rebuilt only when either state changes: the menu's scale and alpha.
        val layered = cardModifier.graphicsLayer {
            scaleX = menuScale.value
            scaleY = menuScale.value
            alpha = menuAlpha.value
        }
        val corner = 16.dp
        val rectangle = RectangleShape
        // Clipping comes before the background so the surface fill gets rounded corners. The
        // border reuses the same shape, and the 4dp padding insets the rows inside it.
        val cardContent = layered
            .clip(RoundedCornerShape(corner))
            .background(background, rectangle)
            .border(1.dp, palette.border, RoundedCornerShape(corner))
            .padding(4.dp)
        Column(cardContent) {
            for (option in options) {
                val value = option.value
                val requiredTier = option.requiredTier
                val selected = value == selectedValue
                // Locked when the option needs a higher tier than the current one.
                val locked: Boolean
                // Worked cases: an option with no tier is never locked; PRO is locked only when
                // the current tier is FREE; ULTRA is locked for every current tier except ULTRA,
                // null included; PRO with a null current tier stays unlocked.
                if (requiredTier != null) {
                    if (requiredTier != SubscriptionTier.PRO || currentTier != SubscriptionTier.FREE) {
                        locked = !(requiredTier != SubscriptionTier.ULTRA || currentTier == SubscriptionTier.ULTRA)
                    } else {
                        locked = true
                    }
                } else {
                    locked = false
                }
                // Remembered per loop position, so each row keeps its own interaction source
                // across recompositions.
                val interactionSource = remember { MutableInteractionSource() }
                val rowWidth = Modifier.fillMaxWidth()
                val rowCorner = 10.dp
                val clipped = rowWidth.clip(RoundedCornerShape(rowCorner))
                // Saved so that the accent fill applied to a selected row does not carry into the
                // rows after it.
                val previousBackground = background
                if (selected) {
                    background = palette.accentSoft
                }
                val rowBackground = clipped.background(background, rectangle)
                // The click lambda is rebuilt only when the lock state, the option or either
                // callback changes.
                val onClick = remember(locked, option, onSelect, onUpgradeClick) {
                    {
                        // The menu closes first; a locked option asks for its tier instead of
                        // being selected.
                        menuState.value = false
                        if (locked) onUpgradeClick(option.requiredTier) else onSelect(option.value)
                    }
                }
                val rowModifier = rowBackground
                    .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
                    .padding(horizontal = 14.dp, vertical = rowCorner)
                Row(rowModifier, horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    // Selection takes priority, so a selected locked option shows the accent, not
                    // the locked (tertiary) colour.
                    val textColor = if (selected) palette.accent else if (locked) palette.text3 else palette.text
                    val fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal
                    // The 8dp end padding is added only when a badge follows, which keeps a gap
                    // between the label and the badge.
                    Text(
                        option.label,
                        Modifier.padding(end = if (requiredTier != null) 8.dp else 0.dp),
                        color = textColor, fontSize = 14.sp, fontWeight = fontWeight, maxLines = 1,
                    )
                    if (requiredTier != null) {
                        // Any non-null tier other than ULTRA shows the Pro badge.
                        if (requiredTier == SubscriptionTier.ULTRA) {
                            UltraBadge(fontSize = 9.sp)
                        } else {
                            ProBadge(fontSize = 9.sp)
                        }
                    }
                }
                background = previousBackground
            }
        }
    }
}
