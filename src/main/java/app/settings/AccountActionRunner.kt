package app.settings

import com.veldafen.ai.presentation.settings.AccountViewModel

class AccountActionRunner(
    @JvmField val viewModel: AccountViewModel,
    @JvmField val emailState: m0.a1_2<String?>,
    @JvmField val passwordState: m0.a1_2<String?>,
    @JvmField val kind: Int
) : Function0<Any?> {

    override fun invoke(): Any? {
        when (this.kind) {
            0 -> {
                // Only the email goes through o1, and the password is sent as held. A null in
                // either state fails the String cast.
                this.viewModel.signInWithEmail(
                    ac.o_2.o1((this.emailState.getValue() as String)).toString(),
                    this.passwordState.getValue() as String
                ) 
            }

            else -> {
                // The recovery key is read from emailState through o1, and only passwordState is
                // cleared afterwards.
                this.viewModel.importRecoveryKey(ac.o_2.o1((this.emailState.getValue() as String)).toString())
                this.passwordState.setValue(null)
                Unit
            }
        }

        return Unit
    }
}
