/*
 * Builds the account settings screen with Jetpack Compose, plus the small input, button, banner
 * and row widgets used by the screen and its account sheet. AccountScreen collects the view
 * model's uiState. It keeps its own remembered holders for the open sheet, auth step, typed email,
 * password, code, key, copy flag and error, and passes those holders to AccountSheetContent so
 * that the screen and the sheet read and write the same values. LaunchedEffect blocks watch flags
 * in uiState and respond by moving the auth step forward or closing the sheet. Rows and buttons
 * either call view model actions directly or open a sheet or a confirmation dialog that calls them
 * on confirm.
 */
@file:JvmName("AccountScreenKt")

package app.settings

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.components.AppBottomSheet
import app.ui.components.AppIconButton
import app.ui.components.ConfirmDialog
import app.ui.components.IconButtonShape
import app.ui.components.pressScale
import app.chat.ui.AccountHeader
import app.theme.appColors
import app.security.AccountSheetContent
import com.veldafen.ai.R
import com.veldafen.ai.presentation.settings.AccountViewModel
import kotlinx.coroutines.delay

@JvmField
val gradientBrush: Brush = Brush.linearGradient(listOf(Color(0xFF7DB4FF), Color(0xFF9B8CFF)), Offset.Zero, Offset.Infinite)

/**
 * With no current user, only a sign-in button and the About sync row are shown. With a user, the
 * profile card, recovery key, import key, sign-out, delete and About sync rows are shown. The
 * sheet title is derived from activeSheet together with authStep.
 */
@Composable
fun AccountScreen(onNavigateBack: () -> Unit, viewModel: AccountViewModel = hiltViewModel()) {
    val colors = appColors()
    val context = LocalContext.current
    // collectAsState recomposes the screen on every new uiState, and that re-evaluates the
    // effects' keys below.
    val uiState by viewModel.uiState.collectAsState()
    // The holders the account sheet (AccountSheetContent) reads and sets.
    val sheetState = remember { mutableStateOf<SyncDialogType?>(null) }
    // Delegates to the same holder that is handed to the sheet, so a write here, such as a row
    // opening a sheet, is seen by AccountSheetContent, and the reverse is also true.
    var activeSheet by sheetState
    val authStepState = remember { mutableStateOf(AuthStep.SIGN_IN) }
    var authStep by authStepState
    var showSignOutDialog by remember { mutableStateOf(false) }
    var showDeleteDialog by remember { mutableStateOf(false) }
    val emailState = remember { mutableStateOf("") }
    var emailInput by emailState
    val passwordState = remember { mutableStateOf("") }
    var passwordInput by passwordState
    val codeState = remember { mutableStateOf("") }
    var codeInput by codeState
    // Has no local delegate because only AccountSheetContent reads and writes the key text.
    val keyState = remember { mutableStateOf("") }
    val copiedState = remember { mutableStateOf(false) }
    var keyCopied by copiedState
    val errorState = remember { mutableStateOf<String?>(null) }
    // Because uiState is the remember key, every new uiState creates a fresh holder that starts
    // with that value. Anything the sheet writes into accountState is replaced on the next
    // emission.
    val accountState = remember(uiState) { mutableStateOf(uiState) }

    // Keyed on keyCopied, so setting it back to false starts this effect again, and that run does
    // nothing. The recovery key's copy button shows "Copied" for these 2 s.
    LaunchedEffect(keyCopied) {
        if (keyCopied) {
            // Example: a copy at t=0 sets keyCopied to true, and the flag drops back to false at
            // t=2000 ms. If keyCopied changes before then, Compose cancels this run and starts a
            // new one.
            delay(2000)
            keyCopied = false
        }
    }
    // Closes the auth sheet once a user exists on the sign-in step (a code signs in before its password step) and
    // clears the typed credentials and the flow's flags. It also runs again when passwordResetDone changes, but acts
    // only if a user is present. The import key is not cleared here.
    LaunchedEffect(uiState.currentUser, uiState.passwordResetDone, authStep) {
        // activeSheet is read here but is not a key. Opening a sheet while already signed in
        // therefore does not trigger this effect until one of the three keys changes.
        if (uiState.currentUser != null && activeSheet == SyncDialogType.EMAIL_AUTH && authStep == AuthStep.SIGN_IN) {
            activeSheet = null
            viewModel.resetSignUpState()
            emailInput = ""
            passwordInput = ""
            codeInput = ""
        }
    }
    // Also runs on first composition with the current value. The flag turning false does nothing,
    // and the step only moves when a sheet is open.
    LaunchedEffect(uiState.isEmailVerificationPending) {
        if (uiState.isEmailVerificationPending && activeSheet != null) {
            codeInput = ""
            authStep = AuthStep.VERIFY_SIGN_UP
        }
    }
    LaunchedEffect(uiState.passwordResetDone) {
        // The email is left as typed and only the password is cleared. The user returns to sign-in
        // ready to enter the new password.
        if (uiState.passwordResetDone && activeSheet != null) {
            passwordInput = ""
            authStep = AuthStep.SIGN_IN
        }
    }
    // If both flags are true, isSignUpOtpVerified wins and the sign-up password step is shown.
    LaunchedEffect(uiState.isSignUpOtpVerified, uiState.isPasswordResetOtpVerified) {
        // With no sheet open, both flags are ignored, so a flag left set by the view model cannot
        // change authStep in the background.
        if (activeSheet != null) {
            if (uiState.isSignUpOtpVerified) {
                passwordInput = ""
                authStep = AuthStep.SIGN_UP_PASSWORD
            } else if (uiState.isPasswordResetOtpVerified) {
                codeInput = ""
                passwordInput = ""
                authStep = AuthStep.NEW_PASSWORD
            }
        }
    }
    // This is a snapshot for the current composition and decides which list items are emitted
    // below.
    val user = uiState.currentUser

    Column(modifier = Modifier.fillMaxSize().background(colors.background)) {
        Row(
            modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 14.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppIconButton(
                onClick = onNavigateBack,
                shape = IconButtonShape.Round,
                contentDescription = stringResource(R.string.btn_back)
            ) {
                Icon(painter = painterResource(id = R.drawable.ic_lucide_arrow_left), contentDescription = null, tint = colors.textPrimary)
            }
            Text(stringResource(R.string.account_title), color = colors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        }
        // The bottom padding is the navigation bar inset plus 32 dp. For example, a 48 dp inset
        // gives 80 dp, so the last row can scroll clear of the bar.
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
            contentPadding = PaddingValues(
                top = 4.dp,
                bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() + 32.dp
            ),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            if (user == null) {
                item {
                    AccountPrimaryButton(text = stringResource(R.string.auth_sign_in), enabled = true) {
                        // Resets the step before opening the sheet, so the flow always starts at
                        // sign-in even if an earlier session left authStep at another step.
                        authStep = AuthStep.SIGN_IN
                        activeSheet = SyncDialogType.EMAIL_AUTH
                    }
                }
            } else {
                // The first commit's profile card (AccountScreenContent's "profile_card").
                item(key = "profile_card") { AccountHeader(viewModel, user, colors) }
                item {
                    SettingsRow(icon = R.drawable.ic_lucide_info, text = stringResource(R.string.account_recovery_key_title), shape = RoundedCornerShape(16.dp)) {
                        // showRecoveryKey is called before the sheet becomes visible. The import
                        // key row below opens its sheet without any view model call.
                        viewModel.showRecoveryKey()
                        activeSheet = SyncDialogType.RECOVERY_KEY
                    }
                }
                item {
                    SettingsRow(icon = R.drawable.ic_lucide_info, text = stringResource(R.string.account_import_key_title), shape = RoundedCornerShape(16.dp)) {
                        activeSheet = SyncDialogType.IMPORT_KEY
                    }
                }
                item {
                    SettingsRow(icon = R.drawable.ic_lucide_info, text = stringResource(R.string.account_sign_out_confirm_title), shape = RoundedCornerShape(16.dp)) {
                        // Only raises the dialog flag. signOut runs from the dialog's confirm
                        // action, not from this tap.
                        showSignOutDialog = true
                    }
                }
                item {
                    SettingsRow(icon = R.drawable.ic_lucide_info, text = stringResource(R.string.account_delete_btn), shape = RoundedCornerShape(16.dp)) {
                        // As with sign-out, deleteAccount runs only from the confirm action of the
                        // destructive dialog below.
                        showDeleteDialog = true
                    }
                }
            }
            item {
                // Emitted outside the user check, so it appears whether or not someone is signed
                // in.
                SettingsRow(icon = R.drawable.ic_lucide_info, text = stringResource(R.string.account_about_sync_title), shape = RoundedCornerShape(16.dp)) {
                    activeSheet = SyncDialogType.ABOUT_SYNC
                }
            }
        }
    }

    // A null sheet gives an empty title while the sheet is hidden. Example: activeSheet EMAIL_AUTH
    // with authStep VERIFY_RESET gives the verify code title. The inner when has no else, so a new
    // AuthStep value must get a branch here before this compiles.
    val sheetTitle = when (activeSheet) {
        null -> ""
        SyncDialogType.ABOUT_SYNC -> stringResource(R.string.account_about_sync_title)
        SyncDialogType.RECOVERY_KEY -> stringResource(R.string.account_recovery_key_title)
        SyncDialogType.IMPORT_KEY -> stringResource(R.string.account_import_key_title)
        // All remaining sheets belong to the sign-in / sign-up flow
        else -> when (authStep) {
            AuthStep.SIGN_IN -> stringResource(R.string.auth_sign_in)
            AuthStep.SIGN_UP, AuthStep.SIGN_UP_PASSWORD -> stringResource(R.string.account_create_account_title)
            AuthStep.VERIFY_SIGN_UP, AuthStep.VERIFY_RESET -> stringResource(R.string.account_verify_code_title)
            AuthStep.FORGOT_PASSWORD -> stringResource(R.string.account_reset_password_title)
            AuthStep.NEW_PASSWORD -> stringResource(R.string.account_set_new_password_title)
        }
    }

    // Dismissing clears the view model's auth state before hiding the sheet. Without that, flags
    // such as isEmailVerificationPending would still be set when the sheet opens again.
    AppBottomSheet(
        visible = activeSheet != null,
        onDismiss = {
            viewModel.resetSignUpState()
            activeSheet = null
        },
        title = sheetTitle,
        fullHeight = true
    ) {
        // Holders are passed rather than values, so the sheet's writes to sheetState or
        // authStepState recompose this screen and drive the effects above. The arguments are
        // positional, so their order must match the sheet's parameter list.
        AccountSheetContent(
            colors, viewModel, sheetState, authStepState, emailState, passwordState, accountState, codeState, errorState,
            context, copiedState, keyState
        )
    }

    ConfirmDialog(
        visible = showSignOutDialog,
        title = stringResource(R.string.account_sign_out_confirm_title),
        message = stringResource(R.string.account_sign_out_confirm_message),
        confirmText = stringResource(R.string.account_sign_out_confirm_title),
        isDestructive = false,
        onConfirm = {
            viewModel.signOut()
            showSignOutDialog = false
        },
        onDismiss = { showSignOutDialog = false }
    )

    // isDestructive marks this dialog differently from the sign-out dialog.
    ConfirmDialog(
        visible = showDeleteDialog,
        title = stringResource(R.string.account_delete_confirm_title),
        message = stringResource(R.string.account_delete_confirm_message),
        confirmText = stringResource(R.string.account_delete_btn),
        isDestructive = true,
        onConfirm = {
            viewModel.deleteAccount()
            showDeleteDialog = false
        },
        onDismiss = { showDeleteDialog = false }
    )
}

/**
 * Shows up to six characters of code in separate boxes. A 1 dp BasicTextField holds focus and
 * receives the typing, and tapping the row refocuses it and shows the keyboard. No length or digit
 * filter is applied here, so whatever onCodeChange stores is what gets displayed.
 */
@Composable
fun VerificationCodeField(code: String, onCodeChange: (String) -> Unit) {
    val colors = appColors()
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusRequester = remember { FocusRequester() }
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // Hidden input that receives the typed digits; the boxes below only display them
        BasicTextField(
            value = code,
            onValueChange = onCodeChange,
            modifier = Modifier.focusRequester(focusRequester).size(1.dp),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { keyboardController?.hide() })
        )
        Row(
            modifier = Modifier
                .clickable {
                    focusRequester.requestFocus()
                    keyboardController?.show()
                }
                .padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Draws exactly six boxes. A character at index 6 or later is kept in code but never
            // shown.
            for (i in 0..5) {
                // getOrNull leaves boxes past the current length empty instead of throwing.
                val digit = code.getOrNull(i)?.toString() ?: ""
                // Highlights the next box to be filled. For example, with code "12" the third box
                // (index 2) is active, and once the length reaches six no box is highlighted.
                val active = i == code.length
                Box(
                    modifier = Modifier.size(46.dp, 54.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(colors.surfaceVariant)
                        .border(width = if (active) 1.5.dp else 0.5.dp, color = if (active) colors.accent else colors.surfaceVariant, shape = RoundedCornerShape(12.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    Text(digit, color = colors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
                }
            }
        }
    }
    // Runs once after the first composition, when the focusRequester modifier is already attached,
    // so the hidden field takes focus as soon as the field appears.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
}

/**
 * A 48 dp single-line field with a placeholder. For passwords, an eye icon flips the local visible
 * flag, which switches between PasswordVisualTransformation and plain text. visible is remembered
 * per field and starts as false, so passwords begin masked.
 */
@Composable
fun AccountTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    isPassword: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Text
) {
    val colors = appColors()
    var visible by remember { mutableStateOf(false) }
    Box(
        modifier = Modifier.fillMaxWidth().height(48.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(colors.surfaceVariant)
            .padding(horizontal = 14.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.weight(1f),
                textStyle = TextStyle(
                    color = colors.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 20.sp,
                    platformStyle = PlatformTextStyle(includeFontPadding = false),
                    lineHeightStyle = LineHeightStyle(
                        alignment = LineHeightStyle.Alignment.Center,
                        trim = LineHeightStyle.Trim.Both
                    )
                ),
                keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = ImeAction.Done),
                singleLine = true,
                visualTransformation = if (isPassword && !visible) PasswordVisualTransformation() else VisualTransformation.None,
                cursorBrush = SolidColor(colors.accent),
                decorationBox = { innerTextField ->
                    Box {
                        // The placeholder and the inner text field share one Box, so the
                        // placeholder sits under the cursor and disappears with the first typed
                        // character.
                        if (value.isEmpty()) {
                            Text(placeholder, color = colors.textSecondary, fontSize = 15.sp)
                        }
                        innerTextField()
                    }
                }
            )
            if (isPassword) {
                Icon(
                    painter = painterResource(id = if (visible) R.drawable.ic_lucide_eye_off else R.drawable.ic_lucide_eye),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp).clickable { visible = !visible },
                    tint = colors.textSecondary
                )
            }
        }
    }
}

/**
 * Clicks are accepted only when enabled is true and loading is false. The colour follows enabled
 * alone, so a loading button keeps the accent background and shows an onAccent spinner instead of
 * its text.
 */
@Composable
fun AccountPrimaryButton(text: String, enabled: Boolean, loading: Boolean = false, onClick: () -> Unit) {
    val colors = appColors()
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier.fillMaxWidth().height(48.dp)
            .pressScale(0.98f, interactionSource)
            .clip(RoundedCornerShape(999.dp))
            .background(if (enabled) colors.accent else colors.surfaceVariant)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled && !loading,
                role = Role.Button,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        if (loading) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = colors.onAccent, strokeWidth = 2.dp)
        } else {
            Text(text, color = if (enabled) colors.onAccent else colors.textSecondary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

@Composable
fun InfoBanner(message: String) {
    val colors = appColors()
    // The info colour is used at 15% alpha for the background and at full strength for the icon
    // and text.
    Row(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(colors.info.copy(alpha = 0.15f))
            .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(painter = painterResource(id = R.drawable.ic_lucide_info), contentDescription = null, modifier = Modifier.size(18.dp), tint = colors.info)
        Text(message, color = colors.info, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, lineHeight = 17.sp)
    }
}

/**
 * icon is a drawable resource id. A null tint falls back to colors.iconTint.
 */
@Composable
fun SettingsRow(icon: Int, text: String, shape: Shape, tint: Color? = null, onClick: () -> Unit) {
    val colors = appColors()
    val interactionSource = remember { MutableInteractionSource() }
    // Uses the same press-scale approach as AccountPrimaryButton, with no ripple. The caller's shape sets
    // both the clip and the background outline.
    Row(
        modifier = Modifier.fillMaxWidth().height(56.dp)
            .pressScale(0.98f, interactionSource)
            .clip(shape)
            .background(colors.surface)
            .clickable(interactionSource = interactionSource, indication = null, role = Role.Button, onClick = onClick)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(painter = painterResource(id = icon), contentDescription = null, modifier = Modifier.size(20.dp), tint = tint ?: colors.iconTint)
        Text(text, color = colors.textPrimary, fontSize = 15.5.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * The size comes entirely from the caller's modifier. drawCircle with no radius or centre uses
 * half the smaller side and the centre of the canvas, filled with the shared gradientBrush.
 */
@Composable
fun GradientCircle(modifier: Modifier) {
    Canvas(modifier = modifier) {
        drawCircle(brush = gradientBrush)
    }
}
