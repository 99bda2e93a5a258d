package app.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.chat.ui.StateUpdateHandler
import app.theme.AppUiColors
import com.veldafen.ai.R
import com.veldafen.ai.presentation.settings.AccountViewModel
import kotlinx.coroutines.launch

/**
 * One step of the account sheet's e-mail flow: its fields, its primary action and the view model's last message.
 * Sign-in offers sign-up (the e-mailed code, then a password) and the reset (the e-mailed code signs in, then a new
 * password); the account screen's effects move the step when the view model's flags change.
 */
@Composable
internal fun AuthStepContent(
    step: EmailAuthStep,
    colors: AppUiColors,
    viewModel: AccountViewModel,
    authStep: MutableState<EmailAuthStep>,
    emailState: MutableState<String>,
    passwordState: MutableState<String>,
    accountState: MutableState<AccountUiState>,
    codeState: MutableState<String>,
    errorState: MutableState<String?>,
) {
    val scope = rememberCoroutineScope()
    val email = emailState.value.trim()
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        when (step) {
            AuthStep.VERIFY_SIGN_UP, AuthStep.VERIFY_RESET -> {
                VerificationCodeField(code = codeState.value, onCodeChange = StateUpdateHandler(codeState as Any as MutableState<Any?>, 11))
                // The sign-up code signs in with the view model's pending password; the reset code signs in as is.
                AccountPrimaryButton(stringResource(R.string.btn_done), enabled = codeState.value.length == 6, loading = accountState.value.isPerformingAuth) {
                    scope.launch { AuthActionCoroutine(viewModel, email, codeState.value, if (step == AuthStep.VERIFY_RESET) 1 else 2)() }
                }
            }
            AuthStep.SIGN_UP_PASSWORD, AuthStep.NEW_PASSWORD -> {
                AccountTextField(value = passwordState.value, onValueChange = StateUpdateHandler(passwordState as Any as MutableState<Any?>, 13), placeholder = "Password", isPassword = true)
                // The password is set on the signed-in account; back on the sign-in step the screen closes the sheet.
                AccountPrimaryButton(stringResource(R.string.btn_save), enabled = passwordState.value.length >= 6, loading = accountState.value.isPerformingAuth) {
                    scope.launch {
                        PasswordResetAction(viewModel, passwordState.value, 1)()
                        if (viewModel.uiState.value.authErrorMessage == null) authStep.value = AuthStep.SIGN_IN
                    }
                }
            }
            else -> {
                AccountTextField(value = emailState.value, onValueChange = StateUpdateHandler(emailState as Any as MutableState<Any?>, 12), placeholder = "Email", keyboardType = KeyboardType.Email)
                when (step) {
                    AuthStep.SIGN_IN -> {
                        AccountTextField(value = passwordState.value, onValueChange = StateUpdateHandler(passwordState as Any as MutableState<Any?>, 13), placeholder = "Password", isPassword = true)
                        AccountPrimaryButton(stringResource(R.string.auth_sign_in), enabled = email.isNotEmpty() && passwordState.value.isNotEmpty(), loading = accountState.value.isPerformingAuth) {
                            viewModel.signInWithEmail(email, passwordState.value)
                        }
                        AuthStepLink(colors, stringResource(R.string.account_create_account_title)) { authStep.value = AuthStep.SIGN_UP }
                        AuthStepLink(colors, stringResource(R.string.account_reset_password_title)) { authStep.value = AuthStep.FORGOT_PASSWORD }
                    }
                    AuthStep.SIGN_UP -> AccountPrimaryButton(stringResource(R.string.account_create_account_title), enabled = email.isNotEmpty(), loading = accountState.value.isPerformingAuth) {
                        viewModel.startEmailSignUp(email)
                    }
                    else -> AccountPrimaryButton(stringResource(R.string.account_reset_password_title), enabled = email.isNotEmpty(), loading = accountState.value.isPerformingAuth) {
                        scope.launch {
                            PasswordResetAction(viewModel, email, 0)()
                            if (viewModel.uiState.value.isPasswordResetPending) authStep.value = AuthStep.VERIFY_RESET
                        }
                    }
                }
                if (step != AuthStep.SIGN_IN) AuthStepLink(colors, stringResource(R.string.auth_sign_in)) { authStep.value = AuthStep.SIGN_IN }
            }
        }
        // The outcome of the last step: a failure (a wrong password, an unknown address, a bad code) or what was sent.
        val message = errorState.value ?: accountState.value.authErrorMessage ?: accountState.value.infoMessage
        if (message != null) Text(message, color = colors.textSecondary, fontSize = 13.5.sp, lineHeight = 18.sp)
    }
}

/** A text link to another step of the flow. */
@Composable
private fun AuthStepLink(colors: AppUiColors, text: String, onClick: () -> Unit) {
    Text(text, modifier = Modifier.clickable(onClick = onClick), color = colors.accent, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
}
