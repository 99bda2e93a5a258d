/*
 * Callback that forwards a settings value to AppLockManager: kind 0 casts it to Boolean for
 * biometrics, and any other kind parses a String timeout in seconds.
 */
package app.security

import com.veldafen.ai.data.security.AppLockManager

class AppLockSettingsLambda(private val manager: AppLockManager, private val kind: Int) : Function1<Any, Unit> {
    override fun invoke(it: Any) {
        when (kind) {
            0 -> {
                manager.setBiometricEnabled(it as Boolean)
            }
            else -> {
                // Non-numeric timeout input falls back to 0
                manager.setAutoLockTimeoutSeconds((it as String).toIntOrNull() ?: 0)
            }
        }
    }
}
