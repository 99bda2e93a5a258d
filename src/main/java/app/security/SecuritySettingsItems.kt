package app.security

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.animation.SelectOption
import app.theme.AppUiColors
import app.ui.compose.PlanFeatureCard
import app.ui.components.groupedItemShape
import app.ui.components.pressScale
import com.veldafen.ai.R
import com.veldafen.ai.data.security.AppLockManager

/**
 * The security screen's list: the app lock switch, then, while the lock is on, biometric unlock and
 * change PIN, the auto-lock timeout ([timingOptions], ids in seconds) and the panic PIN.
 */
fun LazyListScope.securitySettingsItems(
    colors: AppUiColors,
    context: Context,
    appLockManager: AppLockManager,
    appLockEnabled: Boolean,
    biometricEnabled: Boolean,
    biometricAvailable: Boolean,
    hasDuressPin: Boolean,
    timeoutSeconds: Int,
    timingOptions: List<SelectOption>,
    onEnableLock: () -> Unit,
    onDisableLock: () -> Unit,
    onSetupDuressPin: () -> Unit,
    onRemoveDuressPin: () -> Unit,
) {
    item(key = "app_lock_section") {
        SecuritySection(colors, stringResource(R.string.security_app_lock_header)) {
            // Turning the lock on goes through the PIN dialog; turning it off through a confirmation.
            SecurityRow(colors, context.getString(R.string.app_lock_title), groupedItemShape(0, 1, 22.dp), appLockEnabled) {
                if (appLockEnabled) onDisableLock() else onEnableLock()
            }
        }
    }
    if (!appLockEnabled) return
    item(key = "auth_section") {
        // The biometric row shows only where the device can authenticate that way.
        val rows = if (biometricAvailable) 2 else 1
        SecuritySection(colors, stringResource(R.string.security_auth_header)) {
            if (biometricAvailable) {
                SecurityRow(colors, context.getString(R.string.app_lock_biometric_toggle), groupedItemShape(0, rows, 22.dp), biometricEnabled) {
                    appLockManager.setBiometricEnabled(!biometricEnabled)
                }
            }
            SecurityRow(colors, context.getString(R.string.app_lock_change_pin), groupedItemShape(rows - 1, rows, 22.dp), null, onClick = onEnableLock)
        }
    }
    item(key = "timing_section") {
        PlanFeatureCard(
            title = stringResource(R.string.security_auto_lock),
            selectedOption = timeoutSeconds.toString(),
            options = timingOptions,
            shape = groupedItemShape(0, 1, 22.dp),
            currentTier = null,
            onPremiumFeatureClick = {},
            onOptionSelected = { appLockManager.setAutoLockTimeoutSeconds(it.toInt()) },
        )
    }
    item(key = "duress_section") {
        SecuritySection(colors, stringResource(R.string.security_duress_header)) {
            Column(
                modifier = Modifier.fillMaxWidth().clip(groupedItemShape(0, if (hasDuressPin) 3 else 2, 22.dp)).background(colors.surface)
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(painterResource(R.drawable.ic_account_shield), null, Modifier.size(16.dp), tint = colors.iconTint)
                    Text(context.getString(R.string.app_lock_panic_title), color = colors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                }
                Text(context.getString(R.string.app_lock_panic_desc), color = colors.textSecondary, fontSize = 12.5.sp, lineHeight = 17.sp)
            }
            // Setting up and changing the panic PIN both open the PIN dialog; a set one can also be removed.
            val rows = if (hasDuressPin) 3 else 2
            SecurityRow(
                colors,
                context.getString(if (hasDuressPin) R.string.app_lock_panic_change else R.string.app_lock_panic_setup),
                groupedItemShape(1, rows, 22.dp),
                null,
                stringResource(if (hasDuressPin) R.string.security_panic_configured else R.string.security_panic_not_set),
                onSetupDuressPin,
            )
            if (hasDuressPin) {
                SecurityRow(colors, stringResource(R.string.btn_remove_code), groupedItemShape(2, rows, 22.dp), null, onClick = onRemoveDuressPin)
            }
        }
    }
}

/** A section header above its grouped rows. */
@Composable
private fun SecuritySection(colors: AppUiColors, header: String, rows: @Composable ColumnScope.() -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(header, Modifier.padding(start = 12.dp), color = colors.accent, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.8.sp)
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(3.dp), content = rows)
    }
}

/** One row: a switch when [checked] is set, else [value] and a chevron; a tap anywhere runs [onClick]. */
@Composable
private fun SecurityRow(
    colors: AppUiColors,
    label: String,
    shape: Shape,
    checked: Boolean?,
    value: String? = null,
    onClick: () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp).pressScale(0.98f, interactionSource).clip(shape)
            .background(colors.surface)
            .clickable(interactionSource = interactionSource, indication = null, role = if (checked != null) Role.Switch else Role.Button, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f).padding(end = 12.dp), color = colors.textPrimary, fontSize = 15.5.sp, fontWeight = FontWeight.Medium)
        if (checked != null) {
            Switch(checked = checked, onCheckedChange = { onClick() })
        } else {
            if (value != null) Text(value, color = colors.textSecondary, fontSize = 13.5.sp, maxLines = 1)
            Icon(painterResource(R.drawable.ic_lucide_chevron_right), null, Modifier.size(18.dp), tint = colors.textSecondary)
        }
    }
}
