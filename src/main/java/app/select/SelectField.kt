/*
 * A dropdown field that shows the label of the selected option and opens a popup menu of options
 * when tapped. A tap sets menuState; on every recomposition that value is copied into the
 * MutableTransitionState's target, and the popup stays composed while either the current or the
 * target state is true. This lets the scale and alpha exit animation finish before the popup
 * leaves. The option list itself is drawn by SubscriptionOptionsList, which receives the animated
 * values, the callbacks and menuState; a dismiss request from the popup clears menuState.
 */
package app.select

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.rememberTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import app.animation.SelectOption
import app.animation.SubscriptionOptionsList
import app.theme.appColors
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.SubscriptionTier

/**
 * A field showing the label of the option whose value is [selectedValue]; a tap opens the options
 * menu ([SubscriptionOptionsList]), which scales and fades in. Picking an unlocked option calls
 * [onSelect] with its value; a locked one calls [onUpgradeClick] with its tier.
 */
@Composable
fun SelectField(
    selectedValue: String,
    options: List<SelectOption>,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    currentTier: SubscriptionTier? = null,
    onUpgradeClick: (Any?) -> Unit = {},
) {
    val colors = appColors()
    // Whether the menu should be open; plain remember, so it resets to closed when the field
    // leaves composition.
    val menuState = remember { mutableStateOf(false) }
    // Starts false, so the field appears closed with no enter animation on first composition.
    val expandedStates = remember { MutableTransitionState(false) }
    // Re-assigned on every recomposition; this is the step that turns a tap or a dismiss into an
    // animation target.
    expandedStates.targetState = menuState.value
    // The first option whose value matches; when none matches, the field shows the raw
    // selectedValue instead of a label.
    val selected = options.firstOrNull { it.value == selectedValue }
    Box(modifier) {
        // Shared with clickable together with indication = null, so a tap on the field draws no
        // ripple.
        val interactionSource = remember { MutableInteractionSource() }
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(colors.surface2)
                .clickable(interactionSource = interactionSource, indication = null, enabled = enabled) { menuState.value = true }
                .padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A disabled field also takes the dimmer text3 colour; its click handler is off
            // through enabled.
            Text(selected?.label ?: selectedValue, color = if (enabled) colors.text else colors.text3, fontSize = 14.sp, maxLines = 1)
            Icon(painterResource(R.drawable.ic_lucide_chevron_down), null, Modifier.size(16.dp), tint = colors.text2)
        }
        // The menu stays composed until its exit animation has finished.
        if (expandedStates.currentState || expandedStates.targetState) {
            // Opening animates scale from 0.8 to 1 and alpha from 0 to 1; closing runs the same
            // values in reverse.
            val transition = rememberTransition(expandedStates, "SelectField menu")
            val scale = transition.animateFloat(label = "scale") { if (it) 1f else 0.8f }
            val alpha = transition.animateFloat(label = "alpha") { if (it) 1f else 0f }
            // A focusable popup takes focus, so a back press or a tap outside it triggers
            // onDismissRequest, which closes the menu.
            Popup(onDismissRequest = { menuState.value = false }, properties = PopupProperties(focusable = true)) {
                SubscriptionOptionsList(scale, alpha, colors, options, selectedValue, currentTier, onSelect, onUpgradeClick, menuState)()
            }
        }
    }
}
