/*
 * Runs one of two auth calls on the view model's repository, chosen by kind: 0 calls
 * updateUserPassword, and any other value resends the verification email. Both branches set
 * isPerformingAuth before the suspending call and clear it on success and on failure, so a
 * progress indicator bound to it always ends. Failures go to authErrorMessage, while success
 * messages are emitted on the view model's _events flow.
 */
package app.settings

import com.veldafen.ai.presentation.settings.AccountViewModel
import kotlinx.coroutines.flow.update

class AccountVerificationAction(
    private val viewModel: AccountViewModel,
    private val email: String,
    private val kind: Int
) {
    /**
     * Only kind 0 is treated specially; every other value, negative ones included, takes the
     * resend branch.
     */
    suspend operator fun invoke() = when (kind) {
        0 -> {
            // set the password of the new account
            viewModel._uiState.update { it.copy(isPerformingAuth = true, authErrorMessage = null) }
            // On success the flow also resets isSignUpOtpVerified to false, and on failure it
            // falls back to a fixed message when localizedMessage is null.
            viewModel.authRepository.updateUserPassword(email).fold(
                onSuccess = {
                    viewModel._uiState.update { it.copy(isPerformingAuth = false, authErrorMessage = null, isSignUpOtpVerified = false) }
                    viewModel._events.emit("Account created! Welcome to Velmora.")
                },
                onFailure = { e ->
                    viewModel._uiState.update { it.copy(isPerformingAuth = false, authErrorMessage = e.localizedMessage ?: "Failed to set password") }
                }
            )
        }
        else -> {
            // resend verification email
            viewModel._uiState.update { it.copy(isPerformingAuth = true, authErrorMessage = null) }
            viewModel.authRepository.resendVerificationEmail(email).fold(
                onSuccess = {
                    viewModel._uiState.update { it.copy(isPerformingAuth = false) }
                    viewModel._events.emit("Verification email resent to $email. Please check your inbox.")
                },
                onFailure = { e ->
                    viewModel._uiState.update { it.copy(isPerformingAuth = false, authErrorMessage = "Failed to resend email: ${e.localizedMessage}") }
                }
            )
        }
    }
}
