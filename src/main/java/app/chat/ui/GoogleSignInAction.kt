package app.chat.ui

import android.content.Context

import com.veldafen.ai.presentation.settings.AccountViewModel

/**
 * Starts Google sign-in on the account view model; both variants do the same.
 */
class GoogleSignInAction(private val vm: AccountViewModel, private val ctx: Context, private val setter: Int) : Function0<Unit> {
    override fun invoke() {
        // Every setter value makes the same call with the same context.
        when (setter) {
            0 -> vm.signInWithGoogle(ctx)
            else -> vm.signInWithGoogle(ctx)
        }
    }

}
