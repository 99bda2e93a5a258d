/*
 * Registers a new email-and-password account and reports the outcome both as a Result and through
 * the repository's auth state. It sets the state to Loading, calls sign-up, then picks one of
 * three outcomes: an already-registered email, an immediate signed-in session, or a pending
 * verification. Only the signed-in case derives the encryption key and returns success. Thrown
 * errors are mapped to user-facing messages.
 */
package app.sync

import android.util.Log
import com.veldafen.ai.data.supabase.AuthRepositoryImpl
import com.veldafen.ai.domain.model.AuthUser
import io.github.jan.supabase.gotrue.auth
import io.github.jan.supabase.gotrue.providers.builtin.Email
import config.SupabaseConfig

suspend fun AuthRepositoryImpl.signUpWithEmailCoroutine(email: String, password: String): Result<AuthUser> {
    // Fails before touching auth state when the client is not configured, so the state keeps its
    // previous value.
    if (!SupabaseConfig.isConfigured(appContext)) return Result.failure(IllegalStateException("Supabase is not configured. Please configure your Supabase URL and Anon Key."))
    return try {
        _authState.value = AuthState.Loading
        val result = supabase.auth.signUpWith(Email) {
            this.email = email
            this.password = password
        }
        // A returned user without identities means the email is already registered
        if (result != null && result.identities.isNullOrEmpty()) {
            val msg = "An account with this email already exists. Please sign in instead."
            _authState.value = AuthError(msg)
            return Result.failure(IllegalStateException(msg))
        }
        // Prefers the user returned by sign-up and falls back to the client's current user when
        // sign-up returned null.
        val user = result?.let { it.toAuthUser() } ?: supabase.auth.currentUserOrNull()?.toAuthUser()
        // A user alone is not enough: without a session the code falls through to the
        // verification-email failure below.
        if (user != null && supabase.auth.currentSessionOrNull() != null) {
            // Derived before the user and SignedIn state are published, so observers see SignedIn
            // only after derivation has returned.
            encryptionManager.deriveKeyFromPassword(password, user.id)
            _currentUser.value = user
            _authState.value = SignedIn(user)
            return Result.success(user)
        }
        _currentUser.value = null
        _authState.value = AuthState.NoValue
        // Reported as a failure even though sign-up raised no error, with the state reset to
        // NoValue and no current user.
        Result.failure(java.lang.IllegalStateException("Verification email sent to $email. Please check your inbox to verify your account."))
    } catch (e: kotlin.coroutines.cancellation.CancellationException) {
        // Rethrown so coroutine cancellation propagates instead of becoming an AuthError; the
        // state then stays Loading.
        throw e
    } catch (e: java.lang.Exception) {
        Log.e("AuthRepository", "Email sign-up failed", e)
        val safeErrorMsg = e.localizedMessage ?: e.message ?: "Sign up failed"
        // Matches substrings case-insensitively; for example, a message containing "User already
        // registered" takes the first branch below.
        val isEmailExists = safeErrorMsg.contains("already registered", ignoreCase = true) ||
                            safeErrorMsg.contains("user_already_exists", ignoreCase = true) ||
                            safeErrorMsg.contains("already exists", ignoreCase = true)
        val displayError = when {
            isEmailExists -> "An account with this email already exists. Please sign in instead."
            safeErrorMsg.contains("confirmation email", ignoreCase = true) ||
            safeErrorMsg.contains("Error sending confirmation", ignoreCase = true) ->
                "Error sending confirmation email. Supabase email rate limit reached or custom SMTP not configured. You can disable 'Confirm email' under Supabase Auth Providers to allow immediate signup."
            else -> safeErrorMsg
        }
        _authState.value = AuthError(displayError)
        Result.failure(java.lang.Exception(displayError, e))
    }
}
