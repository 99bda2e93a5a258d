/*
 * Completes a password reset by verifying an emailed recovery code, setting the new password, then
 * rebuilding the signed-in state. It writes the repository's shared auth flows, moving them
 * through Loading to either SignedIn or AuthError, and re-derives the encryption key from the new
 * password and the user id.
 */
package app.sync

import android.util.Log
import config.SupabaseConfig
import com.veldafen.ai.data.supabase.AuthRepositoryImpl
import com.veldafen.ai.domain.model.AuthUser
import io.github.jan.supabase.gotrue.OtpType
import io.github.jan.supabase.gotrue.auth

/**
 * Resets the user's password after verifying a recovery OTP sent by email.
 * On success, signs the user in with [SignedIn].
 */
internal class ResetPasswordWithOtp(
    private val repository: AuthRepositoryImpl,
    private val email: String,
    private val otp: String,
    private val newPassword: String
) {
    
    suspend operator fun invoke(): Result<AuthUser> {
        if (!SupabaseConfig.isConfigured(repository.appContext)) {
            return Result.failure(IllegalStateException("Supabase is not configured."))
        }
        // Loading is set only after the config check, so an unconfigured app leaves the state
        // untouched.
        repository._authState.value = AuthState.Loading
        return try {
            repository.supabase.auth.verifyEmailOtp(
                type = OtpType.Email.RECOVERY,
                email = email.trim(),
                token = otp.trim()
            )
            // Ordered after verification: a failed verify throws and the password is never
            // changed.
            repository.supabase.auth.updateUser(false) {
                password = newPassword
            }
            val supabaseUser = repository.supabase.auth.currentUserOrNull()
            val authUser = supabaseUser?.let { with(repository) { it.toAuthUser() } }
                ?: throw IllegalStateException("Password updated but user session could not be established.")
            repository.encryptionManager.deriveKeyFromPassword(newPassword, authUser.id)
            repository._currentUser.value = authUser
            repository._authState.value = SignedIn(authUser)
            Result.success(authUser)
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("AuthRepository", "Password reset with OTP failed", e)
            val userMessage = e.localizedMessage ?: "Failed to reset password. Please verify the code and try again."
            repository._authState.value = AuthError(userMessage)
            Result.failure(Exception(userMessage, e))
        }
    }
}
