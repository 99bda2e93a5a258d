/*
 * Three suspend extensions on AccountViewModel run sign-in, sign-up and email-code verification
 * through authRepository and fold each Result into _uiState, emitting a success message on
 * _events. Each one first sets isPerformingAuth and clears the previous error, and every success
 * or failure branch sets it back to false. Failures are sorted by case-insensitive substring
 * matches on the exception text, and some of them move the state into the verification-pending
 * step by storing the trimmed email. verify sends whatever pendingPassword the view model holds
 * when it runs.
 */
package app.settings

import com.veldafen.ai.presentation.settings.AccountViewModel
import kotlinx.coroutines.flow.update

/** Sign-in submit flow. */
internal suspend fun AccountViewModel.signIn(email: String, password: String) {
    // Clearing the old error up front means a retry does not keep showing the previous failure
    // while the request is in flight.
    _uiState.update { it.copy(isPerformingAuth = true, authErrorMessage = null) }
    authRepository.signInWithEmail(email, password)
        .onSuccess { _ ->
            _uiState.update { it.copy(isPerformingAuth = false, isEmailVerificationPending = false) }
            _events.emit("Signed in successfully")
        }
        .onFailure { e ->
            // An unverified account is sent to the verification step instead of only showing the error
            val notVerified = e.message?.contains("Email not verified", ignoreCase = true) == true ||
                e.message?.contains("Email not confirmed", ignoreCase = true) == true
            // Example: a message containing "email not confirmed" in any case takes the else
            // branch, which keeps the error text but also turns on the pending flag and stores the
            // trimmed email for the verify step.
            if (!notVerified) {
                _uiState.update { it.copy(isPerformingAuth = false, authErrorMessage = e.localizedMessage) }
            } else {
                _uiState.update {
                    it.copy(
                        isPerformingAuth = false,
                        authErrorMessage = e.localizedMessage,
                        isEmailVerificationPending = true,
                        pendingVerificationEmail = email.trim(),
                    )
                }
            }
        }
}

/** Sign-up submit flow. */
internal suspend fun AccountViewModel.signUp(email: String, password: String) {
    // infoMessage is cleared too, because the sign-up failure branches below can leave one behind.
    _uiState.update { it.copy(isPerformingAuth = true, authErrorMessage = null, infoMessage = null) }
    authRepository.signUpWithEmail(email, password)
        .onSuccess { _ ->
            _uiState.update { it.copy(isPerformingAuth = false, authErrorMessage = null, isEmailVerificationPending = false) }
            _events.emit("Account created! Signed in successfully.")
        }
        .onFailure { e ->
            val message = e.localizedMessage ?: e.message ?: "Sign up failed"
            // The branches below are tested in order, so a message matching both an existing
            // account and a sent verification email is treated as an existing account.
            val alreadyExists = message.contains("already exists", ignoreCase = true) ||
                message.contains("already registered", ignoreCase = true) ||
                message.contains("user_already_exists", ignoreCase = true)
            // A reported verification email arrives on the failure path but is handled as a
            // pending-verification outcome rather than an error.
            val verificationSent = message.contains("Verification email sent", ignoreCase = true) ||
                message.contains("Confirmation email sent", ignoreCase = true)
            when {
                alreadyExists -> _uiState.update {
                    it.copy(
                        isPerformingAuth = false,
                        authErrorMessage = "An account with this email already exists. Please sign in instead.",
                        infoMessage = null,
                        isEmailVerificationPending = false,
                    )
                }
                verificationSent -> _uiState.update {
                    it.copy(
                        isPerformingAuth = false,
                        authErrorMessage = null,
                        infoMessage = "Verification code sent to " + email + ". Please check your inbox.",
                        isEmailVerificationPending = true,
                        pendingVerificationEmail = email.trim(),
                    )
                }
                // Any other message is shown as it is unless it mentions a confirmation email. For
                // example, "Error sending confirmation email" fails both checks and falls to the
                // else branch with the longer guidance text.
                !message.contains("confirmation email", ignoreCase = true) &&
                    !message.contains("Error sending confirmation", ignoreCase = true) -> _uiState.update {
                    it.copy(isPerformingAuth = false, authErrorMessage = message, infoMessage = null)
                }
                else -> _uiState.update {
                    it.copy(
                        isPerformingAuth = false,
                        authErrorMessage = "Error sending confirmation email. Supabase email rate limit reached or custom SMTP not configured. You can disable 'Confirm email' under Supabase Auth Providers to allow immediate signup.",
                        infoMessage = null,
                        isEmailVerificationPending = false,
                    )
                }
            }
        }
}

/** Email code verification flow, signing in with the password kept from sign-up. */
internal suspend fun AccountViewModel.verify(email: String, code: String) {
    _uiState.update { it.copy(isPerformingAuth = true, authErrorMessage = null) }
    // On failure the pending flag is left unchanged, so the user stays on the code step and can
    // try again.
    authRepository.verifyEmailOtp(email, code, pendingPassword)
        .onSuccess { _ ->
            _uiState.update { it.copy(isPerformingAuth = false, isEmailVerificationPending = false) }
            _events.emit("Email verified! Signed in successfully.")
        }
        .onFailure { e ->
            _uiState.update { it.copy(isPerformingAuth = false, authErrorMessage = e.localizedMessage) }
        }
}
