/*
 * A no-argument callback that, by kind, either turns off the app lock (kind 0) or clears the panic
 * PIN (any other kind); both paths then hide the dialog through visibleState and pass a localized
 * confirmation text to onMessage.
 */
package app.security

import android.content.Context
import com.veldafen.ai.R
import com.veldafen.ai.data.security.AppLockManager
import androidx.compose.runtime.MutableState

class AppLockAction(
    private val manager: AppLockManager,
    private val onMessage: (String) -> Unit,
    private val context: Context,
    private val visibleState: MutableState<Boolean>,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                manager.disableAppLock()
                visibleState.value = false
                onMessage(context.getString(R.string.app_lock_disabled_toast))
            }
            else -> {
                manager.setDuressPin(null)
                visibleState.value = false
                onMessage(context.getString(R.string.app_lock_panic_removed_toast))
            }
        }
    }
}
