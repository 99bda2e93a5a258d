/*
 * Signs a user in with email and password through the Supabase auth client, derives the local
 * encryption key from that password, then publishes the user through _currentUser and _authState.
 * Missing configuration fails at once. Otherwise the state moves to Loading and ends as SignedIn
 * or AuthError.
 */
package app.sync

import com.veldafen.ai.data.supabase.AuthRepositoryImpl
import com.veldafen.ai.domain.model.AuthUser
import io.github.jan.supabase.gotrue.auth
import io.github.jan.supabase.gotrue.providers.builtin.Email
import config.SupabaseConfig

suspend fun AuthRepositoryImpl.emailSignInCoroutine(email: String, password: String): Result<AuthUser>
    {
        // This early return leaves _authState untouched, so neither Loading nor AuthError is shown
        // for it.
        if (!SupabaseConfig.isConfigured(appContext)) {
            return Result.failure(
                IllegalStateException("Supabase is not configured. Please configure your Supabase URL and Anon Key.")
            )
        }

        // Each path after this point replaces the loading state with SignedIn or AuthError.
        _authState.value = AuthState.Loading
        return try {
            supabase.auth.signInWith(Email) {
                // Only the email is trimmed; the password is sent as given, and that same value
                // later feeds key derivation.
                this.email = email.trim()
                this.password = password
            }
            val user = supabase.auth.currentUserOrNull()?.let { it.toAuthUser() }
                ?: throw IllegalStateException("Sign in succeeded but user details were unavailable.")
            // The local encryption key is derived from the account password
            encryptionManager.deriveKeyFromPassword(password, user.id)
            _currentUser.value = user
            _authState.value = SignedIn(user)
            Result.success(user)
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            // Rethrown before the general Exception handler so that coroutine cancellation is not
            // turned into an AuthError.
            throw e
        } catch (e: Exception) {
            val message = e.message
            val errorMessage = if (message != null &&
                (message.contains("Email not confirmed", ignoreCase = true) ||
                    message.contains("email_not_confirmed", ignoreCase = true))
            ) {
                "Email not verified. Please check your inbox and verify your email address to sign in."
            } else {
                e.localizedMessage ?: "Sign in failed"
            }
            _authState.value = AuthError(errorMessage)
            Result.failure(Exception(errorMessage, e))
        }
    }
