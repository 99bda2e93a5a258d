/*
 * Verifies a signup email OTP through Supabase auth for AuthRepositoryImpl, then derives the
 * user's encryption key and publishes the signed-in user. The repository's auth state goes to
 * Loading, then to SignedIn or AuthError, and the call returns the same outcome as a Result.
 */
package app.sync

import android.util.Log
import com.veldafen.ai.data.supabase.AuthRepositoryImpl
import com.veldafen.ai.domain.model.AuthUser
import io.github.jan.supabase.gotrue.OtpType
import io.github.jan.supabase.gotrue.auth
import config.SupabaseConfig

internal suspend fun AuthRepositoryImpl.verifyEmailOtp(
    email: String,
    code: String,
    password: String?
): Result<AuthUser> {
    // Returns before touching auth state, so an unconfigured app never shows Loading.
    if (!SupabaseConfig.isConfigured(appContext)) {
        return Result.failure(IllegalStateException("Supabase is not configured. Please configure your Supabase URL and Anon Key."))
    }

    _authState.value = AuthState.Loading
    return try {
        supabase.auth.verifyEmailOtp(
            type = OtpType.Email.SIGNUP,
            email = email.trim(),
            token = code.trim()
        )

        val user = supabase.auth.currentUserOrNull()?.toAuthUser()
            ?: throw IllegalStateException("Verification succeeded but user session could not be established.")

        // Without a password, the key input is a fixed prefix plus the user id, so each user still
        // gets a repeatable key.
        val effectivePassword = if (password.isNullOrBlank()) "google_oauth_${user.id}" else password
        encryptionManager.deriveKeyFromPassword(effectivePassword, user.id)
        
        _currentUser.value = user
        _authState.value = SignedIn(user)
        Result.success(user)
    } catch (e: kotlin.coroutines.cancellation.CancellationException) {
        // Cancellation is rethrown, not wrapped in a failure Result.
        throw e
    } catch (e: Exception) {
        Log.e("AuthRepository", "Email verification failed", e)
        _authState.value = AuthError(e.localizedMessage ?: "Verification failed. Please check the code.")
        Result.failure(e)
    }
}
