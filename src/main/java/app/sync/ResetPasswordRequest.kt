/*
 * Callable that asks Supabase auth to send a password-reset email and reports the outcome as a
 * Result instead of throwing.
 */
package app.sync

import android.util.Log
import config.SupabaseConfig
import com.veldafen.ai.data.supabase.AuthRepositoryImpl
import io.github.jan.supabase.gotrue.auth

class ResetPasswordRequest(private val repository: AuthRepositoryImpl, private val email: String) {
    suspend operator fun invoke(): Result<Unit> {
        // Fails fast, with no network call, when Supabase is not configured for the app context.
        if (!SupabaseConfig.isConfigured(repository.appContext)) {
            return Result.failure(IllegalStateException("Supabase is not configured."))
        }
        return try {
            repository.supabase.auth.resetPasswordForEmail(email.trim())
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e("AuthRepository", "Password reset request failed", e)
            Result.failure(e)
        }
    }
}
