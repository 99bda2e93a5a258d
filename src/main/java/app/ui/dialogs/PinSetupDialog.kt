/*
 * Creates the PIN entry state and hands it to PinSheetContent inside a bottom sheet.
 * PinSheetContent receives the state holders by position, so their argument order must match its
 * parameters. The step starts at 1, and both PIN strings start empty.
 */
package app.ui.dialogs

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import app.security.PinSheetContent
import app.theme.appColors
import app.ui.components.AppBottomSheet

/**
 * A sheet with the two-step PIN pad (PinSheetContent): a new PIN, then its confirmation; a matching pair goes to
 * [onPinSet] and the sheet closes.
 */
@Composable
fun PinSetupDialog(
    visible: Boolean,
    onDismiss: () -> Unit,
    title: String,
    onPinSet: (String) -> Unit,
) {
    // Returning early while hidden drops every remembered value, so each reopening starts again at
    // step 1 with empty PINs and no error.
    if (!visible) return
    val step = remember { mutableIntStateOf(1) }
    val pin = remember { mutableStateOf("") }
    val confirmPin = remember { mutableStateOf("") }
    val shakeOffset = remember { Animatable(0f) }
    val pinError = remember { mutableStateOf<String?>(null) }
    val isPinError = remember { mutableStateOf(false) }
    val appContext = LocalContext.current
    val haptic = LocalHapticFeedback.current
    val scope = rememberCoroutineScope()
    // Visibility has already been checked above, so the sheet is always shown here. Dismissing it
    // calls onDismiss.
    AppBottomSheet(visible = true, onDismiss = onDismiss, title = title) {
        PinSheetContent(
            step, pin, confirmPin, shakeOffset, appContext, appColors(), pinError, isPinError, haptic, scope, onPinSet, onDismiss
        )
    }
}
