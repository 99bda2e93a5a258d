/*
 * Draws the authentication group of the security settings: a header, then an optional biometric
 * switch row and a change-PIN row, styled as one grouped block. Neither row holds state of its
 * own. The biometric row reads biometricToggleState and writes only through
 * appLockManager.setBiometricEnabled, so the switch moves only when the caller's state follows the
 * manager. The change-PIN row sets the shared dialog flags that the caller's PIN dialog observes.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.veldafen.ai.R
import com.veldafen.ai.data.security.AppLockManager
import app.theme.AppUiColors
import app.ui.components.pressScale
import app.ui.components.groupedItemShape

/**
 * mode is passed to groupedItemShape as the second argument, next to each row's index; the shown
 * caller gives 2 when biometricEnabled is true and 1 otherwise, which matches the number of rows
 * drawn here.
 */
@Composable
fun AuthSection(
    colors: AppUiColors,
    biometricEnabled: Boolean,
    mode: Int,
    appLockManager: AppLockManager,
    biometricToggleState: State<Boolean>,
    context: Context,
    duressPinDialogState: MutableState<Boolean>,
    pinState: MutableState<Boolean>
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = stringResource(R.string.security_auth_header),
            modifier = Modifier.padding(start = 12.dp),
            color = colors.accent,
            fontSize = 11.5.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.8.sp
        )
        Column(modifier = Modifier.fillMaxWidth(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            // With biometricEnabled false this block is skipped entirely and the change-PIN row
            // stands alone in the group.
            if (biometricEnabled) {
                // Remembered so the row keeps one interaction source across recompositions;
                // clickable gets indication = null, so no ripple is drawn.
                val interactionSource = remember { MutableInteractionSource() }
                // A tap anywhere on the row negates the current value, e.g. false calls
                // setBiometricEnabled(true); the row never writes biometricToggleState itself.
                Row(
                    modifier = Modifier
                        .fillMaxWidth(1f)
                        .height(56.dp)
                        // Corners depend on the row's position among the section's rows
                        .clip(groupedItemShape(0, mode, 22.dp, 8.dp))
                        .background(colors.surface)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            role = Role.Switch,
                            onClick = { appLockManager.setBiometricEnabled(!biometricToggleState.value) }
                        )
                        .padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(text = context.getString(R.string.app_lock_biometric_toggle), color = colors.text, fontSize = 15.5.sp, fontWeight = FontWeight.Medium)
                    // The switch passes its requested value straight to the manager, so switch
                    // taps and row taps go through the same setter.
                    Switch(
                        checked = biometricToggleState.value,
                        onCheckedChange = { appLockManager.setBiometricEnabled(it) },
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = Color.White,
                            checkedTrackColor = AppLockAccent,
                            checkedBorderColor = Color.Transparent,
                            uncheckedThumbColor = Color.White,
                            uncheckedTrackColor = colors.border,
                            uncheckedBorderColor = Color.Transparent
                        )
                    )
                }
            }
            // A separate source shared by pressScale and clickable, so the 0.98 shrink follows the
            // presses that clickable handles.
            val interactionSource = remember { MutableInteractionSource() }
            // The row index is 1 after a biometric row and 0 otherwise, e.g. biometricEnabled
            // false gives groupedItemShape(0, 1, ...) as a single row.
            Row(
                modifier = Modifier
                    .fillMaxWidth(1f)
                    .height(56.dp)
                    .pressScale(0.98f, interactionSource)
                    .clip(groupedItemShape(if (biometricEnabled) 1 else 0, mode, 22.dp, 8.dp))
                    .background(colors.surface)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        role = Role.Button,
                        // The PIN dialog then sets the lock PIN (duressPinDialogState is the panic-PIN target).
                        onClick = {
                            duressPinDialogState.value = false
                            pinState.value = true
                        }
                    )
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(text = context.getString(R.string.app_lock_change_pin), color = colors.text, fontSize = 15.5.sp, fontWeight = FontWeight.Medium)
                // contentDescription is null, so accessibility services describe the row through
                // its text and Role.Button, not through this chevron.
                Icon(painter = painterResource(R.drawable.ic_lucide_chevron_right), contentDescription = null, modifier = Modifier.size(18.dp), tint = colors.accent)
            }
        }
    }
}
