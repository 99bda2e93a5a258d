/*
 * Runs one account-screen action chosen by kind. It calls AccountViewModel methods and reads or
 * writes the shared state, whose expected content depends on kind: a Boolean flag, an
 * AccountUiState, a SyncDialogType, an AuthMode or a text-field string. Each kind must be paired
 * with a state of the matching type, because the casts throw otherwise.
 */
package app.settings

import com.veldafen.ai.presentation.settings.AccountViewModel
import androidx.compose.runtime.MutableState

/** Account screen action on [viewModel] and one piece of screen state, selected by [kind]. */
class AccountActionLambda(
    private val viewModel: AccountViewModel,
    private val state: MutableState<Any?>,
    private val kind: Int
) : () -> Unit {

    override fun invoke() {
        when (kind) {
            // Kinds 0 and 1 reset the flag to false only after the view model call has been made.
            0 -> { viewModel.signOut(); state.value = false }
            1 -> { viewModel.deleteAccount(); state.value = false }
            // Toggles sync by passing the negation of the current isSyncEnabled; the state is only
            // read here.
            2 -> viewModel.setSyncEnabled(!(state.value as AccountUiState).isSyncEnabled)
            3 -> { viewModel.showRecoveryKey(); state.value = SyncDialogType.RECOVERY_KEY }
            // Kind 4 is the only branch that writes null.
            4 -> { state.value = null; viewModel.resetSignUpState(); viewModel.clearErrorMessage() }
            5 -> { viewModel.clearErrorMessage(); viewModel.resetSignUpState(); state.value = AuthMode.SIGN_UP_EMAIL }
            6 -> { viewModel.clearErrorMessage(); state.value = AuthMode.SIGN_IN }
            7 -> { viewModel.resetSignUpState(); state.value = AuthMode.SIGN_UP_EMAIL }
            // Kinds 8 and 12 pass the password exactly as typed, while kind 10 and the default
            // trim the entered text.
            8 -> viewModel.completeSignUpWithPassword(state.value as String)
            9 -> { viewModel.clearErrorMessage(); state.value = AuthMode.SIGN_IN }
            10 -> viewModel.sendPasswordResetEmail((state.value as String).trim())
            11 -> { viewModel.clearErrorMessage(); state.value = AuthMode.FORGOT_PW_EMAIL }
            12 -> viewModel.updateUserPassword(state.value as String)
            13 -> { viewModel.clearErrorMessage(); state.value = AuthMode.FORGOT_PW_EMAIL }
            14 -> { viewModel.clearErrorMessage(); viewModel.resetSignUpState(); state.value = AuthMode.SIGN_UP_EMAIL }
            15 -> { viewModel.clearErrorMessage(); state.value = AuthMode.SIGN_IN }
            else -> viewModel.startEmailSignUp((state.value as String).trim())
        }
    }
}
