/*
 * Signs in to Supabase Auth with a Google ID token through the IDToken provider on the
 * repository's client; failures from signInWith reach the caller.
 */
package app.sync

import com.veldafen.ai.data.supabase.AuthRepositoryImpl
import io.github.jan.supabase.gotrue.auth
import io.github.jan.supabase.gotrue.providers.Google
import io.github.jan.supabase.gotrue.providers.builtin.IDToken

internal class SignInWithIdTokenLambda(
    private val repository: AuthRepositoryImpl,
    private val rawIdToken: String,
) {
    suspend operator fun invoke() {
        repository.supabase.auth
            .signInWith(IDToken) {
                idToken = rawIdToken
                provider = Google
            }
    }
}
