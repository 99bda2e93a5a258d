/*
 * Runs one of two password-reset steps chosen by kind. With 0 it sends a reset email to the
 * trimmed address and marks the reset as pending; with any other value it calls updateUserPassword
 * and ends the pending state. Both branches raise isPerformingAuth before the suspending call and
 * lower it whatever the outcome. No events are emitted, and feedback reaches the UI only through
 * infoMessage and authErrorMessage.
 */
package app.settings

import com.veldafen.ai.presentation.settings.AccountViewModel
import kotlinx.coroutines.flow.update

class PasswordResetAction(
    private val viewModel: AccountViewModel,
    private val email: String,
    private val kind: Int
) {
    suspend operator fun invoke() = when (kind) {
        0 -> {
            // send verification code for password reset
            viewModel._uiState.update { it.copy(isPerformingAuth = true, authErrorMessage = null, infoMessage = null) }
            val resolvedEmail = email.trim()
            viewModel.authRepository.sendPasswordResetEmail(resolvedEmail).fold(
                onSuccess = {
                    viewModel._uiState.update { it.copy(
                        isPerformingAuth = false,
                        infoMessage = "Reset code sent to $email. Please check your inbox.",
                        isPasswordResetPending = true,
                        pendingVerificationEmail = resolvedEmail
                    ) }
                },
                onFailure = { e ->
                    viewModel._uiState.update { it.copy(isPerformingAuth = false, authErrorMessage = e.localizedMessage ?: "Failed to send reset email") }
                }
            )
        }
        else -> {
            // update the user's password
            viewModel._uiState.update { it.copy(isPerformingAuth = true, authErrorMessage = null) }
            // Success clears isPasswordResetPending, infoMessage and showRecoveryKeyDialog, which
            // closes the state that the kind 0 branch opened.
            viewModel.authRepository.updateUserPassword(email).fold(
                onSuccess = {
                    viewModel._uiState.update { it.copy(isPerformingAuth = false, authErrorMessage = null, infoMessage = null, isPasswordResetPending = false, showRecoveryKeyDialog = false) }
                },
                onFailure = { e ->
                    viewModel._uiState.update { it.copy(isPerformingAuth = false, authErrorMessage = e.localizedMessage ?: "Failed to update password") }
                }
            )
        }
    }
}
