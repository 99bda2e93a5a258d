package app.security

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.keyframes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppUiColors
import app.theme.appColors
import app.ui.models.ModelListItemContent
import com.veldafen.ai.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The PIN pad's prompt (PinSheetContent): the PIN-setup branch of the first commit's ModelListItemContent. */
@Composable
internal fun PinStepSubtitle(
    step: Int,
    appContext: Context,
    colors: AppUiColors,
    pinError: MutableState<String?>,
    isPinError: MutableState<Boolean>,
) = ModelListItemContent(appContext, colors, pinError, isPinError, 1)(Unit, step)

/** A round digit key of the PIN pad. */
@Composable
internal fun PinKey(digit: String, onClick: () -> Unit) {
    val colors = appColors()
    Box(
        modifier = Modifier.size(64.dp).clip(CircleShape).background(colors.surface).clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(digit, color = colors.textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Medium)
    }
}

/**
 * A digit of the two-step PIN entry: added to the PIN (step 1) or its confirmation (step 2). Four digits move step 1
 * to step 2; a full confirmation that matches is handed to [onPinEntered] and the sheet closes, one that differs
 * shakes the dots and starts over at step 1.
 */
internal fun onPinKeyPressed(
    appContext: Context,
    onDismiss: () -> Unit,
    scope: CoroutineScope,
    digit: String,
    haptic: HapticFeedback,
    onPinEntered: (String) -> Unit,
    isPinError: MutableState<Boolean>,
    pinError: MutableState<String?>,
    pin: MutableState<String>,
    confirmPin: MutableState<String>,
    step: MutableIntState,
    shakeOffset: Animatable<Float, AnimationVector1D>,
) {
    haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    isPinError.value = false
    pinError.value = null
    if (step.intValue == 1) {
        if (pin.value.length < 4) pin.value += digit
        if (pin.value.length == 4) step.intValue = 2
        return
    }
    if (confirmPin.value.length < 4) confirmPin.value += digit
    if (confirmPin.value.length < 4) return
    if (confirmPin.value == pin.value) {
        onPinEntered(pin.value)
        onDismiss()
    } else {
        isPinError.value = true
        pinError.value = appContext.getString(R.string.app_lock_wrong_pin)
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        pin.value = ""
        confirmPin.value = ""
        step.intValue = 1
        scope.launch { shakeOffset.animateTo(0f, keyframes { AnimationSpecs.SHAKE_ANIMATION(this) }) }
    }
}

/** The delete key: the last digit of the current entry goes; on an empty confirmation it returns to step 1. */
internal fun onPinDeletePressed(
    haptic: HapticFeedback,
    isPinError: MutableState<Boolean>,
    pinError: MutableState<String?>,
    step: MutableIntState,
    pin: MutableState<String>,
    confirmPin: MutableState<String>,
) {
    haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    isPinError.value = false
    pinError.value = null
    when {
        step.intValue == 2 && confirmPin.value.isEmpty() -> { step.intValue = 1; pin.value = pin.value.dropLast(1) }
        step.intValue == 2 -> confirmPin.value = confirmPin.value.dropLast(1)
        else -> pin.value = pin.value.dropLast(1)
    }
}
