package app.sync

import android.util.Log
import com.veldafen.ai.data.supabase.AuthRepositoryImpl
import io.github.jan.supabase.gotrue.auth
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.rpc
import java.io.File

/**
 * Deletes the signed-in user's cloud rows, then clears the avatar cache, session, key and auth
 * state. Local state is cleared even when no user is signed in.
 */
class DeleteAccountCoroutine(
    private val authRepository: AuthRepositoryImpl
) {
    public suspend fun invoke(): Result<Unit> {
        try {
            val user = authRepository._currentUser.value
            if (user != null) {
                // Clean all cloud data via RPC
                val rpcFailure = runCatching {
                    // A failure here is logged. The per-table deletes below still run either
                    // way.
                    authRepository.supabase.postgrest.rpc("delete_user_account")
                }.exceptionOrNull()
                rpcFailure?.let { rpcException ->
                    Log.w("AuthRepository", "delete_user_account RPC call failed or not found, falling back to manual table cleanup", rpcException)
                }

                // Table cleanup runs whether or not the RPC succeeded
                val tables = listOf("synced_messages", "synced_chats", "synced_saved_messages", "synced_plugins", "synced_notebooks", "synced_notebook_messages", "synced_notebook_notes", "synced_notebook_sources", "user_subscriptions")
                var tableFailure: Throwable? = null
                for (table in tables) {
                    // Each table delete is wrapped on its own, so a failing table does not stop
                    // the rest; it fails the result only when the RPC also failed.
                    runCatching {
                        authRepository.supabase.postgrest[table].delete {
                            filter {
                                eq("user_id", user.id)
                            }
                        }
                    }.exceptionOrNull()?.let { if (tableFailure == null) tableFailure = it }
                }
                if (rpcFailure != null) tableFailure?.let { throw it }

                // Delete local avatar cache
                runCatching {
                    File(authRepository.appContext.filesDir, "cached_user_avatar.png").delete()
                }

                // Clear GoTrue tokens & accounts from SupabaseClient
                runCatching {
                    authRepository.supabase.auth.signOut()
                }

                // This call is not wrapped. If it throws, the catch below returns failure and
                // leaves the current user and auth state unchanged.
                authRepository.encryptionManager.clearKey()
                authRepository._currentUser.value = null
                authRepository._authState.value = AuthState.NoValue

                return Result.success(Unit)
            } else {
                // No signed-in user: still clear local state
                runCatching {
                    File(authRepository.appContext.filesDir, "cached_user_avatar.png").delete()
                }
                runCatching {
                    authRepository.supabase.auth.signOut()
                }

                authRepository.encryptionManager.clearKey()
                authRepository._currentUser.value = null
                authRepository._authState.value = AuthState.NoValue

                return Result.success(Unit)
            }
        } catch (e: Exception) {
            Log.e("AuthRepository", "Delete account failed", e)
            // The key is cleared on the failure path as well, but user and auth state keep their
            // values.
            authRepository.encryptionManager.clearKey()
            return Result.failure(e)
        }
    }

}
