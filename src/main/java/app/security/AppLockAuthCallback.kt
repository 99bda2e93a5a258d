package app.security

import app.chat.ui.ExternalLinkOpener
import auth.AuthResult
import com.veldafen.ai.data.security.AppLockManager
import input.InputEventSink
import input.InputEventTarget

class AppLockAuthCallback(
    @JvmField val callback: InputEventSink,
    @JvmField val lockManager: AppLockManager,
) : ExternalLinkOpener() {

    override fun onAuthenticationSucceeded(result: AuthResult) {
        (callback as InputEventTarget).dispatch(0)
        lockManager.unlock()
    }

    override fun onAuthenticationError(errString: CharSequence) {
        // Nothing to do on error.
    }
}
