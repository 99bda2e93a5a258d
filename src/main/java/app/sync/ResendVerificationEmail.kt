/*
 * Asks the Supabase auth client to resend the signup confirmation email for one address. Outcomes
 * come back as a Result rather than thrown.
 */
package app.sync

import android.util.Log
import config.SupabaseConfig
import com.veldafen.ai.data.supabase.AuthRepositoryImpl
import io.github.jan.supabase.gotrue.OtpType
import io.github.jan.supabase.gotrue.auth

/**
 * Resends the email verification link for an unconfirmed signup.
 */
internal class ResendVerificationEmail(
    private val repository: AuthRepositoryImpl,
    private val email: String
) {
    
    suspend operator fun invoke(): Result<Unit> {
        // Fails without any network call when Supabase settings are missing for this context.
        if (!SupabaseConfig.isConfigured(repository.appContext)) {
            return Result.failure(IllegalStateException("Supabase is not configured."))
        }
        return try {
            // The email is trimmed before sending.
            repository.supabase.auth.resendEmail(OtpType.Email.SIGNUP, email.trim())
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e("AuthRepository", "Resend verification email failed", e)
            Result.failure(e)
        }
    }
}
