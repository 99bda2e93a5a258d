package app.security

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.animation.SelectOption
import app.ui.compose.PlanFeatureCard
import app.ui.components.groupedItemShape
import com.veldafen.ai.R
import com.veldafen.ai.data.security.AppLockManager
import app.theme.AppUiColors

/**
 * Adds the app lock items to a lazy list. The header is always present, and the auth, timing and
 * duress sections appear only while authRequiredState is true. Fixed string keys keep each item's
 * identity when sections appear or disappear.
 */
fun LazyListScope.AppLockListContent(
    biometricEnabled: Boolean,
    colors: AppUiColors,
    authRequiredState: MutableState<Boolean>,
    unlockState: MutableState<Boolean>,
    duressPinDialogState: MutableState<Boolean>,
    pinState: MutableState<Boolean>,
    context: Context,
    appLockManager: AppLockManager,
    biometricToggleState: MutableState<Boolean>,
    timingOptions: List<Int>,
    timingState: MutableState<Int?>,
    duressState: MutableState<Boolean>,
    duressPinState: MutableState<Boolean>
) {
    item(key = "app_lock_section") {
        AppLockHeader(colors, authRequiredState, unlockState, duressPinDialogState, pinState, context)
    }
    if (authRequiredState.value) {
        // Row count for AuthSection: biometric plus change-PIN rows, or the PIN row alone.
        val mode = if (biometricEnabled) 2 else 1
        item(key = "auth_section") {
            // duressPinDialogState is passed to AuthSection too, so a change-PIN tap sets
            // it together with pinState.
            AuthSection(colors, biometricEnabled, mode, appLockManager, biometricToggleState, context, duressPinDialogState, pinState)
        }
        item(key = "timing_section") {
            TimingSection(colors, timingOptions, appLockManager, timingState)
        }
        item(key = "duress_section") {
            DuressSection(colors, duressState, context, duressPinState, duressPinDialogState, pinState)
        }
    }
}

/** The security screen's green: a switched-on lock and a configured panic PIN. */
object SecurityPalette {
    val active = Color(0xFF30D158)
}

val AppLockAccent: Color get() = SecurityPalette.active

/** The app lock section: its switch (on opens the lock-PIN dialog through [pinState], off asks [unlockState] to confirm). */
@Composable
fun LazyItemScope.AppLockHeader(
    colors: AppUiColors,
    authRequiredState: State<Boolean>,
    unlockState: MutableState<Boolean>,
    duressPinDialogState: MutableState<Boolean>,
    pinState: MutableState<Boolean>,
    context: Context
) = SecurityItemsLambda(colors, authRequiredState, unlockState, duressPinDialogState, pinState, context)(this)

/** The panic-PIN section: set up (the PIN dialog for the panic PIN) or, once set, [duressPinState] (remove it). */
@Composable
fun LazyItemScope.DuressSection(
    colors: AppUiColors,
    duressState: State<Boolean>,
    context: Context,
    duressPinState: MutableState<Boolean>,
    duressPinDialogState: MutableState<Boolean>,
    pinState: MutableState<Boolean>
) = SecurityItemsLambda(colors, duressState, context, duressPinState, duressPinDialogState, pinState)(this)

/** The auto-lock timeout picker over [timingOptions] (seconds; 0 locks at once), showing [timingState]. */
@Composable
fun TimingSection(colors: AppUiColors, timingOptions: List<Int>, appLockManager: AppLockManager, timingState: MutableState<Int?>) {
    val context = LocalContext.current
    val labels = mapOf(
        0 to R.string.security_timeout_immediately, 60 to R.string.security_timeout_1m,
        300 to R.string.security_timeout_5m, 900 to R.string.security_timeout_15m,
    )
    PlanFeatureCard(
        title = stringResource(R.string.security_auto_lock),
        selectedOption = timingState.value.toString(),
        options = timingOptions.map { SelectOption(it.toString(), context.getString(labels.getValue(it)), null) },
        shape = groupedItemShape(0, 1, 22.dp),
        currentTier = null,
        onPremiumFeatureClick = {},
        onOptionSelected = AppLockSettingsLambda(appLockManager, 1),
    )
}
