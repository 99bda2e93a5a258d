package app.security

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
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
    biometricState: MutableState<Boolean>,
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
        AppLockHeader(colors, authRequiredState, unlockState, biometricState, pinState, context)
    }
    if (authRequiredState.value) {
        // Row count for AuthSection: biometric plus change-PIN rows, or the PIN row alone.
        val mode = if (biometricEnabled) 2 else 1
        item(key = "auth_section") {
            // biometricState is passed as AuthSection's changePinState, so a change-PIN tap sets
            // it together with pinState.
            AuthSection(colors, biometricEnabled, mode, appLockManager, biometricToggleState, context, biometricState, pinState)
        }
        item(key = "timing_section") {
            TimingSection(colors, timingOptions, appLockManager, timingState)
        }
        item(key = "duress_section") {
            DuressSection(colors, duressState, context, duressPinState, biometricState, pinState)
        }
    }
}
