/*
 * Builds one settings section as the body of a lazy list item, choosing its layout from kind. The
 * secondary constructor fixes kind at 0, and the primary constructor defaults it to 1. Both
 * layouts read enabledState only to decide what to show: the switch position in one, and the setup
 * or change wording and status in the other. Clicks go to handlers built from StateFlagAction or
 * StateToggleLambda, which receive the confirm-off, duress PIN dialog and PIN dialog MutableStates
 * passed in by the caller. These handlers are created through remember, so their remember keys,
 * not each recomposition, decide which objects they hold.
 */
package app.security

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.common.StateToggleLambda
import app.ui.components.groupedItemShape
import app.theme.AppUiColors
import app.ui.components.pressScale
import com.veldafen.ai.R

// kind 0 renders the app lock section, any other kind the duress (panic) section
class SecurityItemsLambda(private val colors: AppUiColors, private val enabledState: State<Boolean>, private val context: Context, private val confirmOffState: MutableState<Boolean>, private val duressPinDialogState: MutableState<Boolean>, private val pinDialogState: MutableState<Boolean>, private val kind: Int = 1) {
    /**
     * Puts context last instead of third and pins kind to 0. The two parameter lists differ by
     * type at each position, so a six-argument call resolves by argument types: Context last gives
     * the app lock section, and Context third gives the duress section.
     */
    constructor(colors: AppUiColors, enabledState: State<Boolean>, confirmOffState: MutableState<Boolean>, duressPinDialogState: MutableState<Boolean>, pinDialogState: MutableState<Boolean>, context: Context) : this(colors, enabledState, context, confirmOffState, duressPinDialogState, pinDialogState, 0)

    /**
     * Emits a single Column per call, and everything inside depends only on the constructor values
     * and the states they hold.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Copies the properties into locals of the same name, which the nested composable lambdas
        // below then read.
        val colors = colors
        val context = context
        // Example: the secondary constructor yields kind 0 and the first branch, while the primary
        // constructor without kind yields 1. Any value other than 0 falls to the else branch.
        when (kind) {
            0 -> {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Section headers use stringResource inside composition, while the row texts
                    // below call context.getString on the context passed to the constructor.
                    Text(
                        text = stringResource(R.string.security_app_lock_header),
                        modifier = Modifier.padding(start = 12.dp),
                        color = colors.accent,
                        fontSize = 11.5.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 0.8.sp
                    )
                    // Remembered so the same interaction source survives recomposition; clickable
                    // gets it with indication set to null, so pressing draws no ripple.
                    val interactionSource = remember { MutableInteractionSource() }
                    // Keyed on the enabledState holder, not on enabledState.value, so a value
                    // change alone reuses the existing StateFlagAction; its last argument 0
                    // differs from the 1 used by the duress row.
                    val onClick = remember(enabledState) { StateFlagAction(enabledState, confirmOffState, duressPinDialogState, pinDialogState, 0) }
                    // Clip comes before background so the surface fill takes the rounded 22.dp
                    // shape. Padding comes after clickable, so the whole 56.dp row, padding
                    // included, responds to taps.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(56.dp)
                            .clip(RoundedCornerShape(22.dp))
                            .background(colors.surface)
                            .clickable(interactionSource = interactionSource, indication = null, role = Role.Switch, onClick = onClick)
                            .padding(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = context.getString(R.string.app_lock_title),
                            color = colors.textPrimary,
                            fontSize = 15.5.sp,
                            fontWeight = FontWeight.Medium
                        )
                        // Remembered with no keys, so it is built once at this position and keeps
                        // the MutableState objects from that first composition even if later calls
                        // pass different ones.
                        val onCheckedChange = remember { StateToggleLambda(duressPinDialogState, pinDialogState, confirmOffState, 12) }
                        // The switch shows enabledState, but its own handler is separate from
                        // the row click. Role.Switch lets accessibility services treat the whole
                        // row as this switch.
                        Switch(
                            checked = enabledState.value,
                            onCheckedChange = onCheckedChange,
                            colors = SwitchDefaults.colors(
                                checkedThumbColor = Color.White,
                                checkedTrackColor = SecurityPalette.active,
                                checkedBorderColor = Color.Transparent,
                                uncheckedThumbColor = Color.White,
                                uncheckedTrackColor = colors.trackOff,
                                uncheckedBorderColor = Color.Transparent
                            )
                        )
                    }
                }
            }
            else -> {
                // Uses the same header styling as the app lock section, followed by a two-card
                // group.
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        text = stringResource(R.string.security_duress_header),
                        modifier = Modifier.padding(start = 12.dp),
                        color = colors.accent,
                        fontSize = 11.5.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 0.8.sp
                    )
                    // The 3.dp gap separates the two cards inside the group, while the outer 8.dp
                    // gap separates the header from the group.
                    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                        // First card of a group of two: title with icon and description
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(groupedItemShape(0, 2, 22.dp, 8.dp))
                                .background(colors.surface)
                                .padding(horizontal = 16.dp, vertical = 14.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                                // contentDescription is null, so accessibility services skip the
                                // icon and rely on the title text beside it.
                                Icon(
                                    painter = painterResource(R.drawable.ic_account_shield),
                                    contentDescription = null,
                                    modifier = Modifier.size(16.dp),
                                    tint = colors.iconTint
                                )
                                Text(
                                    text = context.getString(R.string.app_lock_panic_title),
                                    color = colors.textPrimary,
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.SemiBold
                                )
                            }
                            // The description uses the accent color, the same as the section
                            // header, with a 17.sp line height for text that wraps.
                            Text(
                                text = context.getString(R.string.app_lock_panic_desc),
                                color = colors.accent,
                                fontSize = 12.5.sp,
                                lineHeight = 17.sp
                            )
                        }
                        // Second card of the group: setup/change row with status
                        val interactionSource = remember { MutableInteractionSource() }
                        // Built like the app lock row handler, with the same states and remember
                        // key but with last argument 1.
                        val onClick = remember(enabledState) { StateFlagAction(enabledState, confirmOffState, duressPinDialogState, pinDialogState, 1) }
                        // heightIn lets the row grow past 56.dp when the title wraps to its second
                        // line. pressScale receives the same interactionSource that clickable
                        // reports presses to, and it comes before clip and background so it wraps
                        // the whole card. The row has Role.Button, as it holds no switch.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 56.dp)
                                .pressScale(0.98f, interactionSource)
                                .clip(groupedItemShape(1, 2, 22.dp, 8.dp))
                                .background(colors.surface)
                                .clickable(interactionSource = interactionSource, indication = null, role = Role.Button, onClick = onClick)
                                .padding(horizontal = 16.dp, vertical = 12.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // weight(1f) gives this text the width left after the status row is
                            // measured, so the status keeps its width and the title wraps or
                            // ellipsizes at two lines. Example: when enabledState.value is true it
                            // shows the change text, otherwise the setup text.
                            Text(
                                text = if (enabledState.value) context.getString(R.string.app_lock_panic_change) else context.getString(R.string.app_lock_panic_setup),
                                modifier = Modifier.weight(1f).padding(end = 12.dp),
                                color = colors.textPrimary,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Medium,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 2
                            )
                            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                                // True shows the configured text in SecurityPalette.active, the
                                // same color as the checked switch track; false shows the not-set
                                // text in the accent color, kept to one line.
                                Text(
                                    text = if (enabledState.value) stringResource(R.string.security_panic_configured) else stringResource(R.string.security_panic_not_set),
                                    color = if (enabledState.value) SecurityPalette.active else colors.accent,
                                    fontSize = 13.5.sp,
                                    maxLines = 1
                                )
                                // Decorative chevron with no content description; the row's
                                // Role.Button carries the meaning for accessibility.
                                Icon(
                                    painter = painterResource(R.drawable.ic_lucide_chevron_right),
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp),
                                    tint = colors.accent
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
