package app.settings

import com.veldafen.ai.presentation.settings.AccountViewModel

class AccountActionRunner(
    @JvmField val viewModel: AccountViewModel,
    @JvmField val emailState: androidx.compose.runtime.MutableState<String?>,
    @JvmField val passwordState: androidx.compose.runtime.MutableState<String?>,
    @JvmField val kind: Int
) : Function0<Any?> {

    override fun invoke(): Any? {
        when (this.kind) {
            0 -> {
                // Only the email is trimmed, and the password is sent as held. A null in
                // either state fails the String cast.
                this.viewModel.signInWithEmail(
                    (this.emailState.value as String).trim().toString(),
                    this.passwordState.value as String
                ) 
            }

            else -> {
                // The recovery key is read from emailState, trimmed, and only passwordState is
                // cleared afterwards.
                this.viewModel.importRecoveryKey((this.emailState.value as String).trim().toString())
                this.passwordState.value = null
                Unit
            }
        }

        return Unit
    }
}
