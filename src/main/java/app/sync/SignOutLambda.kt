/*
 * Signs out by deleting a cached avatar file, calling Supabase signOut, then clearing the
 * encryption key and setting the repository's current user to null and its auth state to
 * AuthState.NoValue. The local reset runs even if the first two steps fail, and the outer catch
 * logs the error and repeats the reset, so invoke returns success once a reset completes.
 */
package app.sync

import android.util.Log
import com.veldafen.ai.data.supabase.AuthRepositoryImpl
import io.github.jan.supabase.gotrue.auth
import java.io.File

internal class SignOutLambda(
    private val repository: AuthRepositoryImpl,
) {
    internal suspend operator fun invoke(): Result<Unit> {
        try {
            // Failures of the avatar cleanup and the remote sign-out are ignored so local state is always cleared
            try {
                // File.delete returns false, without throwing, when the file does not exist.
                File(repository.appContext.filesDir, "cached_user_avatar.png").delete()
            } catch (ignored: Throwable) {
            }

            try {
                repository.supabase.auth.signOut()
            } catch (ignored: Throwable) {
            }

            repository.encryptionManager.clearKey()
            repository._currentUser.value = null
            repository._authState.value = AuthState.NoValue
        } catch (e: Exception) {
            Log.e("AuthRepository", "Sign-out failed", e)
            repository.encryptionManager.clearKey()
            repository._currentUser.value = null
            repository._authState.value = AuthState.NoValue
        }
        return Result.success(Unit)
    }
}
