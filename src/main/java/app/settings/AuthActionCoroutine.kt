/*
 * Runs one auth request through the view model's repository and reports the outcome only by
 * writing copies of the view model's UI state. Each branch first sets isPerformingAuth and clears
 * the error, awaits the repository's Result, then writes a state with isPerformingAuth false and
 * either a success flag or a message. The e-mail check also reads viewModel.pendingPassword, which
 * is set outside this class.
 */
package app.settings

import com.veldafen.ai.presentation.settings.AccountViewModel
import kotlinx.coroutines.flow.update

/**
 * Runs one account auth step: sign-up (variant 0, where [code] holds the password),
 * recovery code check (variant 1) or e-mail code check (any other variant).
 */
internal class AuthActionCoroutine(
    private val viewModel: AccountViewModel,
    private val email: String,
    private val code: String,
    private val variant: Int
) {
    /**
     * Must be called from a coroutine; it suspends for the repository call, and results reach the
     * UI only through _uiState, never as a return value.
     */
    suspend operator fun invoke() {
        when (variant) {
            0 -> {
                // Clears infoMessage as well, so an earlier notice disappears while the request
                // runs; the other two branches clear it only on success.
                viewModel._uiState.update { it.copy(isPerformingAuth = true, authErrorMessage = null, infoMessage = null) }
                val trimmedEmail = email.trim()
                // Only the email is trimmed here; the password in code is sent as given, so
                // leading or trailing spaces become part of it.
                val result = viewModel.authRepository.signUpWithEmail(trimmedEmail, code)
                result.onSuccess {
                    viewModel._uiState.update {
                        // The notice shows email as passed in, spaces included, while
                        // pendingVerificationEmail stores the trimmed address.
                        it.copy(
                            isPerformingAuth = false,
                            authErrorMessage = null,
                            infoMessage = "Verification code sent to $email. Please check your inbox.",
                            isEmailVerificationPending = true,
                            pendingVerificationEmail = trimmedEmail
                        )
                    }
                }.onFailure { throwable ->
                    val rawMsg = throwable.localizedMessage ?: (throwable.message ?: "Sign up failed")
                    // Failure text is classified by case-insensitive substrings, and the if chain
                    // below takes the first match, so an 'already exists' text wins over any
                    // mention of email sending.
                    val isExists = rawMsg.contains("already exists", ignoreCase = true)                                 || rawMsg.contains("already registered", ignoreCase = true)                                 || rawMsg.contains("user_already_exists", ignoreCase = true)
                    // A failure whose text says a verification or confirmation email was sent is
                    // handled exactly like success and enters the pending-verification state.
                    val isSuccessMsg = rawMsg.contains("Verification email sent", ignoreCase = true)                                 || rawMsg.contains("Confirmation email sent", ignoreCase = true)
                    val isSmtpError = rawMsg.contains("confirmation email", ignoreCase = true)                                 || rawMsg.contains("Error sending confirmation", ignoreCase = true)
                    
                    // isEmailVerificationPending is reset so no code-entry step stays open;
                    // pendingVerificationEmail keeps its previous value.
                    if (isExists) {
                        viewModel._uiState.update { 
                            it.copy(
                                isPerformingAuth = false, 
                                authErrorMessage = "An account with this email already exists. Please sign in instead.",
                                infoMessage = null,
                                isEmailVerificationPending = false
                            ) 
                        }
                    } else if (isSuccessMsg) {
                        viewModel._uiState.update {
                            it.copy(
                                isPerformingAuth = false,
                                authErrorMessage = null,
                                infoMessage = "Verification code sent to $email. Please check your inbox.",
                                isEmailVerificationPending = true,
                                pendingVerificationEmail = trimmedEmail
                            )
                        }
                    } else if (isSmtpError) {
                        // Reached only after isSuccessMsg is false: 'Confirmation email sent' also
                        // contains 'confirmation email', so testing this first would show it as a
                        // sending error.
                        viewModel._uiState.update { 
                            it.copy(
                                isPerformingAuth = false, 
                                authErrorMessage = "Error sending confirmation email. Supabase email rate limit reached or custom SMTP not configured. You can disable 'Confirm email' under Supabase Auth Providers to allow immediate signup.",
                                infoMessage = null,
                                isEmailVerificationPending = false
                            ) 
                        }
                    } else {
                        // The raw text falls back to 'Sign up failed' only when both
                        // localizedMessage and message are null; isEmailVerificationPending is
                        // left as it was.
                        viewModel._uiState.update {
                            it.copy(
                                isPerformingAuth = false,
                                authErrorMessage = rawMsg,
                                infoMessage = null
                            )
                        }
                    }
                }
            }
            // Both email and code are trimmed, so a pasted code with a trailing space or newline
            // is sent without it.
            1 -> {
                viewModel._uiState.update { it.copy(isPerformingAuth = true, authErrorMessage = null) }
                val trimmedEmail = email.trim()
                val trimmedCode = code.trim()
                val result = viewModel.authRepository.verifyRecoveryOtp(trimmedEmail, trimmedCode)
                result.onSuccess {
                    viewModel._uiState.update {
                        it.copy(
                            isPerformingAuth = false,
                            authErrorMessage = null,
                            infoMessage = null,
                            isPasswordResetOtpVerified = true
                        )
                    }
                }.onFailure { throwable ->
                    viewModel._uiState.update {
                        // infoMessage is not touched on failure, so an earlier notice stays beside
                        // the error.
                        it.copy(
                            isPerformingAuth = false,
                            authErrorMessage = throwable.localizedMessage ?: "Invalid verification code"
                        )
                    }
                }
            }
            else -> {
                viewModel._uiState.update { it.copy(isPerformingAuth = true, authErrorMessage = null) }
                val trimmedEmail = email.trim()
                val trimmedCode = code.trim()
                // The password is read from the view model when this runs, not taken from the
                // constructor, so whatever it holds at that moment is sent with the code.
                val password = viewModel.pendingPassword
                val result = viewModel.authRepository.verifyEmailOtp(trimmedEmail, trimmedCode, password)
                result.onSuccess {
                    viewModel._uiState.update {
                        // Success ends the pending state and raises isSignUpOtpVerified;
                        // pendingVerificationEmail is not cleared.
                        it.copy(
                            isPerformingAuth = false,
                            authErrorMessage = null,
                            infoMessage = null,
                            isEmailVerificationPending = false,
                            isSignUpOtpVerified = true
                        )
                    }
                }.onFailure { throwable ->
                    viewModel._uiState.update {
                        // Only the flag and error change; isEmailVerificationPending stays true,
                        // so the code can be entered again.
                        it.copy(
                            isPerformingAuth = false,
                            authErrorMessage = throwable.localizedMessage ?: "Invalid or expired verification code."
                        )
                    }
                }
            }
        }
    }
}
