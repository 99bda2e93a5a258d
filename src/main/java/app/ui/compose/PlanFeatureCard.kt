/*
 * Draws a card whose options sit as pills in one row, and sends each tap either to selection or to
 * an upgrade prompt depending on the option's tier. Locking compares enum ordinals, so the
 * declaration order of SubscriptionTier is the tier ranking. A disabled card fades to half opacity
 * and turns off every pill's click handler, but it still draws the selection and the lock badges.
 */
package app.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.animation.SelectOption
import app.theme.appColors
import com.veldafen.ai.domain.model.SubscriptionTier

/**
 * A settings card: [title] above a row of [options], the one whose value is [selectedOption]
 * filled. An option whose required tier is above [currentTier] (null counts as FREE) shows that
 * tier's name and, tapped, reports the tier to [onPremiumFeatureClick] instead of selecting.
 */
@Composable
fun PlanFeatureCard(
    title: String,
    selectedOption: String,
    options: List<SelectOption>,
    shape: Shape,
    enabled: Boolean = true,
    currentTier: SubscriptionTier?,
    onPremiumFeatureClick: (SubscriptionTier) -> Unit,
    onOptionSelected: (String) -> Unit,
) {
    val colors = appColors()
    // With no tier the user counts as FREE, so every option that needs a tier declared after FREE
    // is locked.
    val tier = currentTier ?: SubscriptionTier.FREE
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(colors.surface)
            .alpha(if (enabled) 1f else 0.5f)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(title, color = colors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Medium)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            options.forEach { option ->
                val required = option.requiredTier
                // An option with no required tier is never locked. For example, a current tier at
                // ordinal 0 and a required tier at ordinal 2 gives 0 < 2, which locks the option,
                // while an equal or higher ordinal unlocks it.
                val locked = required != null && tier.ordinal < required.ordinal
                // Selection matches on the value string. No pill is filled when nothing matches
                // selectedOption, and several are filled when their values repeat.
                val selected = option.value == selectedOption
                Row(
                    modifier = Modifier
                        .height(32.dp)
                        .clip(RoundedCornerShape(999.dp))
                        .background(if (selected) colors.accent else colors.surface2)
                        .clickable(enabled = enabled, role = Role.Button) {
                            // The !! holds because locked is true only when required is non-null.
                            // A locked option never reaches onOptionSelected, even when it is the
                            // selected one.
                            if (locked) onPremiumFeatureClick(required!!) else onOptionSelected(option.value)
                        }
                        .padding(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(option.label, color = if (selected) colors.onAccent else colors.text, fontSize = 13.sp)
                    if (locked) {
                        // On a selected pill the badge background turns transparent, so the accent
                        // fill shows behind the upper-cased tier name.
                        Text(
                            required!!.displayName.uppercase(),
                            color = colors.accent,
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier
                                .clip(RoundedCornerShape(4.dp))
                                .background(if (selected) Color.Transparent else colors.accentSoft)
                                .padding(horizontal = 4.dp, vertical = 1.dp),
                        )
                    }
                }
            }
        }
    }
}
