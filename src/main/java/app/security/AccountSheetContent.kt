/*
 * Renders the bodies of two sheets: a four-digit PIN pad, and an account sheet whose content
 * depends on the open SyncDialogType. Both composables take their state as MutableState or
 * MutableIntState holders owned by the caller. Everything they show is read from those holders,
 * and every tap writes back into them or passes them to helper actions. In the PIN pad, step picks
 * which holder (pin or confirmPin) drives the dots, while shakeOffset and isPinError drive the
 * error look. In the account sheet, sheetState selects the branch, and buttons move between
 * branches only by writing sheetState.
 */
package app.security

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.chat.ui.StateUpdateHandler
import app.settings.AccountPrimaryButton
import app.settings.AccountTextField
import app.settings.AccountUiState
import app.settings.AuthStepContent
import app.settings.EmailAuthStep
import app.settings.SyncDialogType
import app.theme.AppUiColors
import app.ui.components.pressScale
import com.veldafen.ai.R
import com.veldafen.ai.presentation.settings.AccountViewModel
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope

/**
 * Lays out the PIN pad as a step subtitle, four indicator dots and a 3x4 keypad, all read from
 * caller-owned state. Digit keys 1 to 9 get an action from AuthLaunchAction and 0 gets one from
 * AuthLaunchDefaultAction, each handed the same pin, confirmPin, step, error and shake holders
 * plus onPinEntered and onDismiss. This function itself never writes the PIN; it only redraws from
 * those holders.
 */
@Composable
internal fun ColumnScope.PinSheetContent(
    step: MutableIntState,
    pin: MutableState<String>,
    confirmPin: MutableState<String>,
    shakeOffset: Animatable<Float, AnimationVector1D>,
    appContext: Context,
    colors: AppUiColors,
    pinError: MutableState<String?>,
    isPinError: MutableState<Boolean>,
    haptic: HapticFeedback,
    scope: CoroutineScope,
    onPinEntered: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // Step 1 enters the PIN, step 2 confirms it
    val entered = if (step.intValue == 1) pin.value else confirmPin.value

    // Centres every child horizontally, so the subtitle, dots and keypad share one vertical axis.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Cross-fades the subtitle whenever step.intValue changes, for example from 1 to 2;
        // PinStepSubtitle also receives pinError and isPinError.
        AnimatedContent(
            targetState = step.intValue,
            transitionSpec = { fadeIn() togetherWith fadeOut() },
            label = "stepSubtitle"
        ) { currentStep ->
            PinStepSubtitle(currentStep, appContext, colors, pinError, isPinError)
        }

        // Four PIN dots, shaken horizontally by shakeOffset
        Row(
            modifier = Modifier
                .padding(bottom = 28.dp)
                .offset { IntOffset(shakeOffset.value.roundToInt(), 0) },
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The dot count is fixed at four whatever the entered length: with entered = "12",
            // indices 0 and 1 are filled, and a value longer than four characters still fills only
            // these four.
            for (index in 0 until 4) {
                val filled = index < entered.length
                // Colour precedence is error first, then filled, then empty, so while isPinError
                // is true every dot turns colors.error, filled or not; filled dots also scale to
                // 1.2 so they draw larger than the 14 dp empty ones.
                Box(
                    modifier = Modifier
                        .size(14.dp)
                        .scale(if (filled) 1.2f else 1.0f)
                        .clip(CircleShape)
                        .background(
                            if (isPinError.value) colors.error
                            else if (filled) colors.textPrimary
                            else colors.surface
                        )
                        .border(
                            1.dp,
                            if (isPinError.value) colors.error
                            else if (filled) colors.textPrimary
                            else colors.border,
                            CircleShape
                        )
                )
            }
        }

        // Digits 1 to 9 as three rows of three; 0 gets its own last row so it can sit between a
        // blank slot and the delete key.
        val rows = listOf(
            listOf("1", "2", "3"),
            listOf("4", "5", "6"),
            listOf("7", "8", "9")
        )

        // Puts 12 dp between keypad rows, including the separate bottom row.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            rows.forEach { row ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(24.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Equal-weight spacers on both sides push the three fixed-size keys to the
                    // centre of the full-width row, and the 24 dp spacing also applies between
                    // each spacer and its neighbouring key.
                    Spacer(Modifier.weight(1f))
                    // Each digit builds its own AuthLaunchAction carrying that digit string, which
                    // is the only per-key difference.
                    row.forEach { digit ->
                        PinKey(
                            digit,
                            AuthLaunchAction(
                                appContext, onDismiss, scope, digit, haptic, onPinEntered,
                                isPinError, pinError, pin, confirmPin, step, shakeOffset
                            )
                        )
                    }
                    Spacer(Modifier.weight(1f))
                }
            }

            // The bottom row repeats the digit rows' layout (blank slot, 0, delete) and is centred
            // by the same weighted spacers, so 0 lines up under 8.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(24.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Spacer(Modifier.weight(1f))
                // An empty 64 dp slot fills the left column position so that 0 stays in the middle
                // column.
                Box(Modifier.size(64.dp))
                // 0 uses AuthLaunchDefaultAction instead of AuthLaunchAction and is given no digit
                // argument.
                PinKey(
                    "0",
                    AuthLaunchDefaultAction(
                        haptic, appContext, scope, onPinEntered, onDismiss,
                        isPinError, pinError, step, pin, shakeOffset, confirmPin
                    )
                )
                // Delete appears once something is typed, and on step 2 it appears even when
                // confirmPin is empty, so it stays tappable with zero digits; onPinDeletePressed
                // receives both PIN holders and step.
                if (entered.isNotEmpty() || step.intValue == 2) {
                    // Remembered inside the branch, so the interaction source is dropped when the
                    // delete key leaves composition and a fresh one is made when it returns.
                    val interactionSource = remember { MutableInteractionSource() }
                    // Uses no ripple (indication = null); press feedback comes from pressScale at
                    // 0.9, driven by the same interaction source as the click.
                    Box(
                        modifier = Modifier
                            .size(64.dp)
                            .pressScale(0.9f, interactionSource)
                            .clip(CircleShape)
                            .clickable(
                                interactionSource = interactionSource,
                                indication = null,
                                onClick = {
                                    onPinDeletePressed(haptic, isPinError, pinError, step, pin, confirmPin)
                                }
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // Only the icon is drawn; "Delete" is its accessibility description.
                        Icon(
                            painter = painterResource(R.drawable.ic_lucide_arrow_left),
                            contentDescription = "Delete",
                            modifier = Modifier.size(24.dp),
                            tint = colors.textSecondary
                        )
                    }
                } else {
                    // Keeps the row symmetric while there is nothing to delete
                    Box(Modifier.size(64.dp))
                }
                // The closing weighted spacer balances the one at the start of the row.
                Spacer(Modifier.weight(1f))
            }
        }
    }
}

/**
 * Draws the body of the account sheet for whichever SyncDialogType is open. Switching
 * sheetState.value swaps the whole body, and null shows nothing.
 */
@Composable
internal fun ColumnScope.AccountSheetContent(
    colors: AppUiColors,
    viewModel: AccountViewModel,
    sheetState: MutableState<SyncDialogType?>,
    authStep: MutableState<EmailAuthStep>,
    emailState: MutableState<String>,
    passwordState: MutableState<String>,
    accountState: MutableState<AccountUiState>,
    codeState: MutableState<String>,
    errorState: MutableState<String?>,
    appContext: Context,
    copiedState: MutableState<Boolean>,
    keyState: MutableState<String>
) {
    // Gives each branch's children 14 dp gaps, since the ABOUT_SYNC, RECOVERY_KEY and IMPORT_KEY
    // branches emit several siblings directly into this column.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // Any change to sheetState.value recomposes this when and replaces the whole branch.
        when (sheetState.value) {
            // Six dialog types share the email auth flow, so the screen shown is chosen by
            // authStep, not by the dialog type.
            SyncDialogType.EMAIL_AUTH,
            SyncDialogType.SIGN_IN,
            SyncDialogType.CREATE_ACCOUNT,
            SyncDialogType.VERIFY_EMAIL,
            SyncDialogType.CHANGE_PASSWORD,
            SyncDialogType.RESET_PASSWORD -> {
                // Keyed on authStep.value, so each step change cross-fades the old and new step
                // content; AuthStepContent receives authStep and the form holders as mutable
                // state.
                AnimatedContent(
                    targetState = authStep.value,
                    transitionSpec = { fadeIn() togetherWith fadeOut() },
                    label = "EmailAuthStepTransition"
                ) { step ->
                    AuthStepContent(
                        step, colors, viewModel, authStep, emailState,
                        passwordState, accountState, codeState, errorState
                    )
                }
            }

            // Static explanation made of two centred paragraphs with no actions.
            SyncDialogType.ABOUT_SYNC -> {
                Text(
                    text = stringResource(R.string.account_about_sync_desc_1),
                    modifier = Modifier.fillMaxWidth(),
                    color = colors.textSecondary,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 22.sp
                )
                Text(
                    text = stringResource(R.string.account_about_sync_desc_2),
                    modifier = Modifier.fillMaxWidth(),
                    color = colors.textSecondary,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 22.sp
                )
            }

            SyncDialogType.RECOVERY_KEY -> {
                // A null recovery key becomes an empty string, so the box renders blank and the
                // copy button below does nothing.
                val recoveryKey = accountState.value.recoveryKey ?: ""
                Text(
                    text = stringResource(R.string.account_recovery_key_desc),
                    color = colors.textSecondary,
                    fontSize = 14.sp,
                    lineHeight = 20.sp
                )
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .background(colors.surface)
                        .padding(16.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The monospace font with extra letter spacing gives every character of the
                    // key the same width.
                    Text(
                        text = recoveryKey,
                        color = colors.textPrimary,
                        fontSize = 15.5.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = FontFamily.Monospace,
                        letterSpacing = 0.5.sp,
                        textAlign = TextAlign.Center
                    )
                }
                // Two equal-width 48 dp buttons split the row, each with weight(1f).
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    val copyInteraction = remember { MutableInteractionSource() }
                    // Copy works only when the key is non-empty, then sets copiedState so the icon
                    // and label switch to the success look; this function never sets copiedState
                    // back to false.
                    Row(
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp)
                            .pressScale(0.97f, copyInteraction)
                            .clip(RoundedCornerShape(14.dp))
                            .background(colors.surface)
                            .clickable(
                                interactionSource = copyInteraction,
                                indication = null,
                                role = Role.Button,
                                onClick = {
                                    if (recoveryKey.isNotEmpty()) {
                                        // The clipboard service is looked up from appContext on
                                        // each tap instead of being held.
                                        val clipboard = appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                        // Puts a plain-text clip labelled "Recovery key" whose
                                        // text is recoveryKey itself.
                                        clipboard.setPrimaryClip(ClipData.newPlainText("Recovery key", recoveryKey))
                                        copiedState.value = true
                                    }
                                }
                            ),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The check icon and success tint follow copiedState, the same flag that
                        // swaps the label text below.
                        Icon(
                            painter = painterResource(
                                if (copiedState.value) R.drawable.ic_lucide_check else R.drawable.ic_lucide_copy
                            ),
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = if (copiedState.value) colors.success else colors.textPrimary
                        )
                        Spacer(Modifier.width(8.dp))
                        Text(
                            text = if (copiedState.value) {
                                stringResource(R.string.account_recovery_copied_btn)
                            } else {
                                stringResource(R.string.account_recovery_copy_btn)
                            },
                            color = if (copiedState.value) colors.success else colors.textPrimary,
                            fontSize = 14.5.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }

                    val importInteraction = remember { MutableInteractionSource() }
                    // Setting sheetState to IMPORT_KEY replaces this whole branch with the import
                    // form on the next recomposition.
                    Row(
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp)
                            .pressScale(0.97f, importInteraction)
                            .clip(RoundedCornerShape(14.dp))
                            .background(colors.surface)
                            .clickable(
                                interactionSource = importInteraction,
                                indication = null,
                                role = Role.Button,
                                onClick = { sheetState.value = SyncDialogType.IMPORT_KEY }
                            ),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_lucide_upload),
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = colors.textPrimary
                        )
                        Spacer(Modifier.width(8.dp))
                        Text(
                            text = stringResource(R.string.account_recovery_import_btn),
                            color = colors.textPrimary,
                            fontSize = 14.5.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }

            // Import form made of a section label, a key field bound to keyState and a restore
            // button.
            SyncDialogType.IMPORT_KEY -> {
                Text(
                    text = stringResource(R.string.account_recovery_key_section),
                    modifier = Modifier.padding(start = 4.dp),
                    color = colors.textTertiary,
                    fontSize = 11.5.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 0.8.sp
                )
                // StateUpdateHandler takes MutableState<Any?>, so the String holder is cast
                // through Any to that type; the field shows keyState.value and gets a handler
                // built from the same holder.
                AccountTextField(
                    keyState.value,
                    StateUpdateHandler(keyState as Any as MutableState<Any?>, 14),
                    stringResource(R.string.account_import_key_placeholder)
                )
                // Enabled only when the key has a non-whitespace character, so "   " keeps it
                // disabled. A click passes the untrimmed value to restoreAccount and then closes
                // the sheet by setting sheetState to null.
                AccountPrimaryButton(
                    text = stringResource(R.string.account_restore_account_btn),
                    enabled = keyState.value.isNotBlank(),
                    onClick = {
                        viewModel.restoreAccount(keyState.value)
                        sheetState.value = null
                    }
                )
            }

            // null renders nothing, and the else branch does the same for every other
            // SyncDialogType, leaving an empty column.
            null -> {
            }

            else -> {
            }
        }
    }
}
