/*
 * Fills a Supabase email config with the trimmed email and the password as given.
 */
package app.sync

import io.github.jan.supabase.gotrue.providers.builtin.Email

class EmailSignUpAction(
    private val email: String,
    private val password: String
) : Function1<Email.Config, Unit> {
    override fun invoke(config: Email.Config) {
        config.email = email.trim()
        config.password = password
    }
}
