/*
 * Supplies the Google provider and a stored ID token to a Supabase IDToken sign-in config when
 * invoked as a lambda.
 */
package app.sync

import io.github.jan.supabase.gotrue.providers.Google
import io.github.jan.supabase.gotrue.providers.builtin.IDToken

internal class GoogleIdTokenConfigurer(
    private val idToken: String
) : Function1<IDToken.Config, Unit> {
    override fun invoke(config: IDToken.Config) {
        config.provider = Google
        config.idToken = idToken
    }
}
