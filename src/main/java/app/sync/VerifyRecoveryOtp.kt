/*
 * Checks an emailed recovery code with Supabase auth and reports progress through the repository's
 * auth state. An unconfigured Supabase fails at once without touching state. Otherwise the state
 * is set to Loading, then to NoValue on success, or to AuthError carrying the message on failure.
 */
package app.sync

import android.util.Log
import config.SupabaseConfig
import com.veldafen.ai.data.supabase.AuthRepositoryImpl
import io.github.jan.supabase.gotrue.OtpType
import io.github.jan.supabase.gotrue.auth

class VerifyRecoveryOtp(
    private val authRepository: AuthRepositoryImpl,
    private val email: String,
    private val code: String,
) {
    suspend operator fun invoke(): Result<Unit> {
        if (!SupabaseConfig.isConfigured(authRepository.appContext)) {
            return Result.failure(IllegalStateException("Supabase is not configured."))
        }
        authRepository._authState.value = AuthState.Loading
        return try {
            authRepository.supabase.auth.apply {
                // Email and code are trimmed so that stray whitespace from input does not make
                // verification fail.
                verifyEmailOtp(type = OtpType.Email.RECOVERY, email = email.trim(), token = code.trim())
            }
            authRepository._authState.value = AuthState.NoValue
            Result.success(Unit)
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            // Cancellation is rethrown so the coroutine stops rather than being reported as a bad
            // code.
            throw e
        } catch (e: Exception) {
            Log.e("AuthRepository", "Verify recovery OTP failed", e)
            val message = e.localizedMessage ?: "Invalid or expired verification code."
            authRepository._authState.value = AuthError(message)
            Result.failure(Exception(message, e))
        }
    }
}
