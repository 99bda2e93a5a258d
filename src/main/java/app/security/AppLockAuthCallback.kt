/*
 * Handles a biometric prompt result. A successful authentication first gives a long-press haptic
 * pulse and then unlocks through the lock manager. An error changes nothing here.
 */
package app.security

import androidx.biometric.BiometricPrompt
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.veldafen.ai.data.security.AppLockManager

class AppLockAuthCallback(
    @JvmField val haptic: HapticFeedback,
    @JvmField val lockManager: AppLockManager,
) : BiometricPrompt.AuthenticationCallback() {

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        lockManager.unlock()
    }

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        // Nothing to do on error.
    }
}
