/*
 * Submits the one-time code for either sign-up or recovery, chosen by the flag. The code is read
 * from state at click time, so the latest typed value is sent.
 */
package app.settings

import androidx.compose.runtime.MutableState
import com.veldafen.ai.presentation.settings.AccountViewModel

class OtpVerifyLambda(
    private val viewModel: AccountViewModel,
    private val state: MutableState<String>,
    private val targetEmail: String,
    private val isSignUp: Boolean,
) : () -> Unit {
    override fun invoke() {
        if (isSignUp) {
            viewModel.verifySignUpOtp(targetEmail, state.value)
        } else {
            viewModel.verifyRecoveryOtp(targetEmail, state.value)
        }
    }
}
