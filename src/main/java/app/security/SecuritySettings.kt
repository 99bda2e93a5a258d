/*
 * Shows the security settings screen: a top bar with a back button and title, a scrolling list
 * whose rows come from AppLockListContent, and three dialogs drawn over that list. The lock,
 * biometric, panic-PIN and timeout values are read from AppLockManager's flows, copied into local
 * states and handed to the rows along with four dialog flags, so the rows reach the dialogs only
 * by setting those flags. The PIN dialog and the two confirmation dialogs write back through
 * AppLockManager and report each result through onMessage, and the manager's new values then reach
 * the list through the same flows.
 */
package app.security

import androidx.biometric.BiometricManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.veldafen.ai.R
import com.veldafen.ai.data.security.AppLockManager
import app.theme.AppColors
import app.ui.components.IconButtonShape as ButtonShape
import app.ui.components.AppIconButton
import app.ui.components.ConfirmDialog as ConfirmationDialog
import app.ui.dialogs.PinSetupDialog

// ========== SECURITY SETTINGS SCREEN ==========

@Composable
fun SecuritySettingsScreen(appLockManager: AppLockManager, onBack: () -> Unit, onMessage: (String) -> Unit) {
    // The context serves both the string lookups and the biometric check below.
    val context = LocalContext.current
    val colors = AppColors.currentAppColors()
    // collectAsState recomposes the screen whenever one of the manager's flows emits, which is
    // what re-keys the remembered states further down.
    val appLockEnabled by appLockManager.isAppLockEnabled.collectAsState()
    val biometricEnabled by appLockManager.isBiometricEnabled.collectAsState()
    val hasDuressPin by appLockManager.hasDuressPin.collectAsState()
    val timeoutSeconds by appLockManager.autoLockTimeoutSeconds.collectAsState()
    // The dialogs' flags, handed to the list's rows as states.
    val showChangePinDialogState = remember { mutableStateOf(false) }
    // The delegate reads and writes the same state object that is handed to the rows, so a row
    // setting its value to true makes this screen show the matching dialog.
    var showChangePinDialog by showChangePinDialogState
    // When true, the PIN dialog sets up the panic (duress) PIN instead of the lock PIN
    val showDuressPinDialogState = remember { mutableStateOf(false) }
    var showDuressPinDialog by showDuressPinDialogState
    val showDisablePinDialogState = remember { mutableStateOf(false) }
    var showDisablePinDialog by showDisablePinDialogState
    val showRemoveDuressDialogState = remember { mutableStateOf(false) }
    var showRemoveDuressDialog by showRemoveDuressDialogState
    // Only BIOMETRIC_SUCCESS counts as available, so missing hardware or no enrolled biometrics
    // both give false; the check is rerun only when the context changes, not on every
    // recomposition.
    val biometricAvailable = remember(context) {
        BiometricManager.from(context).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
    }
    // Timeouts in seconds: 60 is 1 minute, 300 is 5 minutes, 900 is 15 minutes, and 0 locks at once.
    val timingOptions = listOf(0, 60, 300, 900)
    // The manager's values as the list's states, renewed with each change.
    val appLockEnabledState = remember(appLockEnabled) { mutableStateOf(appLockEnabled) }
    val biometricEnabledState = remember(biometricEnabled) { mutableStateOf(biometricEnabled) }
    val timeoutState = remember(timeoutSeconds) { mutableStateOf<Int?>(timeoutSeconds) }
    val hasDuressPinState = remember(hasDuressPin) { mutableStateOf(hasDuressPin) }
    // Dialogs come after the Column inside this Box, so they are drawn above the list.
    Box(modifier = Modifier.fillMaxSize().background(colors.background)) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 14.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The screen does no navigation itself; going back is left to the caller's onBack.
                AppIconButton(onClick = onBack, shape = ButtonShape.Round, contentDescription = "Back") {
                    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = colors.text)
                }
                val title = context.getString(R.string.settings_security_title)
                Text(text = title, color = colors.text, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            }
            // The bottom padding adds 32dp to the navigation bar inset, so a 48dp bar gives 80dp
            // and the last row can scroll clear of it.
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                contentPadding = PaddingValues(
                    top = 4.dp,
                    bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() + 32.dp
                ),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Enabling the lock, changing its PIN and setting up the panic PIN all open the same PIN dialog;
                // showDuressPinDialog chooses which PIN gets saved.
                AppLockListContent(
                    biometricAvailable,
                    colors,
                    appLockEnabledState,
                    showDisablePinDialogState,
                    showDuressPinDialogState,
                    showChangePinDialogState,
                    context,
                    appLockManager,
                    biometricEnabledState,
                    timingOptions,
                    timeoutState,
                    hasDuressPinState,
                    showRemoveDuressDialogState
                )
            }
        }

        // The same flag that picks the saved PIN also picks the title, so the title always matches
        // the PIN being saved.
        val pinDialogTitle = if (showDuressPinDialog) {
            context.getString(R.string.app_lock_panic_title)
        } else {
            context.getString(R.string.app_lock_setup_pin)
        }
        // The dialog is shown only while showChangePinDialog is true; showDuressPinDialog decides
        // just its title and which setter onPinSet calls.
        PinSetupDialog(
            visible = showChangePinDialog,
            onDismiss = { showChangePinDialog = false },
            title = pinDialogTitle,
            onPinSet = { pin: String ->
                if (showDuressPinDialog) {
                    // The panic PIN goes through setDuressPin and the lock PIN through setPin, and
                    // either branch ends with the same saved message.
                    appLockManager.setDuressPin(pin)
                } else {
                    appLockManager.setPin(pin)
                }
                onMessage(context.getString(R.string.security_pin_saved))
            }
        )

        // On confirm the lock is disabled first, then the dialog is hidden and the message sent;
        // dismissing only hides it and leaves the lock as it was.
        ConfirmationDialog(
            visible = showDisablePinDialog,
            title = stringResource(R.string.security_disable_lock_title),
            message = stringResource(R.string.security_disable_lock_desc),
            confirmText = stringResource(R.string.btn_disable),
            isDestructive = true,
            onConfirm = {
                appLockManager.disableAppLock()
                showDisablePinDialog = false
                onMessage(context.getString(R.string.security_lock_disabled))
            },
            onDismiss = { showDisablePinDialog = false }
        )

        // Confirming passes null to the same setter that stores the panic PIN, then hides the
        // dialog and reports the removal.
        ConfirmationDialog(
            visible = showRemoveDuressDialog,
            title = stringResource(R.string.security_remove_panic_title),
            message = stringResource(R.string.security_remove_panic_desc),
            confirmText = stringResource(R.string.btn_remove_code),
            isDestructive = true,
            onConfirm = {
                appLockManager.setDuressPin(null)
                showRemoveDuressDialog = false
                onMessage(context.getString(R.string.security_panic_removed))
            },
            onDismiss = { showRemoveDuressDialog = false }
        )
    }
}
