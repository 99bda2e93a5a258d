/*
 * Declares the account operations as suspend calls that each return a Result, so success or
 * failure is read from the returned value, alongside two StateFlows that publish the sign-in state
 * and the signed-in user for observers to collect.
 */
package app.sync

import android.content.Context
import com.veldafen.ai.domain.model.AuthUser
import kotlinx.coroutines.flow.StateFlow

/**
 * Authentication repository for user management with Supabase Auth.
 */
interface AuthRepository {

    suspend fun deleteAccount(): Result<Unit>

    /**
     * The value is nullable, so null is a state apart from NoValue and Loading.
     */
    val authState: StateFlow<AuthState?>

    /**
     * Get current user
     */
    val currentUser: StateFlow<AuthUser?>

    suspend fun resendVerificationEmail(email: String): Result<Unit>

    suspend fun sendPasswordResetEmail(email: String): Result<Unit>

    suspend fun signInWithEmail(email: String, password: String): Result<AuthUser>

    suspend fun signInWithGoogle(context: Context): Result<AuthUser>

    suspend fun signOut(): Result<Unit>

    suspend fun signUpWithEmail(email: String, password: String): Result<Unit>

    suspend fun updateUserPassword(newPassword: String): Result<Unit>

    suspend fun verifyEmailOtp(email: String, token: String, password: String): Result<Unit>

    suspend fun verifyRecoveryOtp(email: String, token: String): Result<Unit>
}
