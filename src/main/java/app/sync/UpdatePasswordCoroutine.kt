/*
 * Changes the signed-in user's password, reloads the user and derives the encryption key again
 * from the new password. It then publishes the user as signed in. Any failure becomes an AuthError
 * state and a failed Result.
 */
package app.sync

import android.util.Log
import com.veldafen.ai.data.supabase.AuthRepositoryImpl
import com.veldafen.ai.domain.model.AuthUser
import io.github.jan.supabase.gotrue.auth
import config.SupabaseConfig

suspend fun AuthRepositoryImpl.updatePasswordCoroutine(newPassword: String): Result<AuthUser> {
    if (!SupabaseConfig.isConfigured(appContext)) return Result.failure(IllegalStateException("Supabase is not configured."))
    return try {
        _authState.value = AuthState.Loading
        supabase.auth.updateUser {
            password = newPassword
        }
        // A missing user after the update is turned into an exception, so it reaches the catch
        // below and becomes an AuthError with this message.
        val updatedCurrentUser = supabase.auth.currentUserOrNull()
            ?: throw java.lang.IllegalStateException("Password updated but user details were unavailable.")
        val user = updatedCurrentUser.toAuthUser()
        // Uses the new password with the same user id, so the key follows the password the account
        // now has.
        encryptionManager.deriveKeyFromPassword(newPassword, user.id)
        _currentUser.value = user
        _authState.value = SignedIn(user)
        Result.success(user)
    } catch (e: kotlin.coroutines.cancellation.CancellationException) {
        // Rethrown so cancellation is not reported as an auth error.
        throw e
    } catch (e: java.lang.Exception) {
        Log.e("AuthRepository", "Update password failed", e)
        val errorMsg = e.localizedMessage ?: "Failed to update password."
        _authState.value = AuthError(errorMsg)
        Result.failure(java.lang.Exception(errorMsg, e))
    }
}
