/*
 * Draws the PIN unlock overlay and holds the handlers its pad calls. `AppLockScreen` keeps the
 * typed PIN, an error flag, an unlocked flag and a shake animatable as remembered state. It hands
 * those same holders to the key actions, so a press outside the composable changes what it
 * redraws. Keys 1 to 9 append through `onPinKeyPressed` and DEL trims the PIN. `submitUnlock`
 * refuses codes shorter than four digits, then either clears the PIN, marks the error and shakes
 * the dots, or sets the unlocked flag. `finishUnlock` gives the closing buzz and calls the
 * manager's unlock.
 */
package applock

import android.content.Context
import androidx.biometric.BiometricPrompt
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.keyframes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.chat.ui.AppLockAction
import app.security.AnimationSpecs
import app.security.AppLockAuthCallback
import app.security.DelayedLockSuspend
import app.security.LockAction
import app.security.OffsetLambda
import app.theme.appColors
import app.ui.components.pressScale
import com.veldafen.ai.R
import com.veldafen.ai.data.security.AppLockManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lock.PinResult

/** The unlock screen drawn over the app while [AppLockManager.isLocked]: a PIN pad, and biometrics when turned on. */
object AppLockUi {

    /**
     * The remembered state lives only while the overlay is composed. `MainActivityContent`'s
     * `AnimatedVisibility` drops it once the app unlocks, so the next lock starts with an empty
     * PIN and no error.
     */
    @Composable
    fun AppLockScreen(appLockManager: AppLockManager, modifier: Modifier = Modifier) {
        val colors = appColors()
        val context = LocalContext.current
        val haptic = LocalHapticFeedback.current
        val scope = rememberCoroutineScope()
        // Collected as state, so switching biometrics in settings shows or hides the button
        // without rebuilding the screen.
        val biometricEnabled by appLockManager.isBiometricEnabled.collectAsState()
        // These are passed on as holders, not values, so `submitUnlock` and the key handlers write
        // straight into what this screen reads.
        val pin = remember { mutableStateOf("") }
        val isError = remember { mutableStateOf(false) }
        val unlocked = remember { mutableStateOf(false) }
        val shake = remember { Animatable(0f) }

        // Keyed on the unlocked flag, so the effect is cancelled and started again each time that
        // flag flips.
        LaunchedEffect(unlocked.value) {
            DelayedLockSuspend(true, unlocked, context, haptic, appLockManager).invoke(this)
        }

        // The empty pointer handler takes the touches, so nothing under the overlay can be reached while locked.
        Column(
            modifier = modifier
                .background(colors.bg)
                .pointerInput(Unit) {},
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_lucide_shield_check),
                contentDescription = null,
                modifier = Modifier.size(40.dp),
                tint = colors.text,
            )
            // Only a flip of the error flag animates. Typing a digit clears it, so a second wrong
            // PIN fades the warning in again.
            AnimatedContent(
                targetState = isError.value,
                transitionSpec = { AnimationSpecs.CONTENT_TRANSITION(this) as ContentTransform },
                label = "unlockPrompt",
            ) { error ->
                Text(
                    text = stringResource(if (error) R.string.app_lock_wrong_pin else R.string.app_lock_enter_pin),
                    modifier = Modifier.padding(vertical = 20.dp),
                    color = if (error) colors.danger else colors.text2,
                    fontSize = 15.sp,
                )
            }
            // One dot per digit typed, at least four.
            Row(
                modifier = Modifier.padding(bottom = 28.dp).offset(OffsetLambda(shake, 0)),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // With two digits typed there are four dots, two filled; with six typed there are
                // six dots.
                for (index in 0 until maxOf(4, pin.value.length)) {
                    // Error wins over success, so a refused PIN turns every dot red, typed or not.
                    val dot = when {
                        isError.value -> colors.danger
                        unlocked.value -> colors.success
                        index < pin.value.length -> colors.text
                        else -> colors.surface
                    }
                    // Empty dots get the border colour, while filled ones are outlined in their
                    // own colour, so the outline blends in.
                    Box(Modifier.size(14.dp).clip(CircleShape).background(dot).border(1.dp, if (dot == colors.surface) colors.border else dot, CircleShape))
                }
            }
            // Rebuilt on each recomposition with the current `pin.value`, so the OK key acts on
            // the code as typed at the last change.
            val submit = LockAction(context, appLockManager, scope, pin.value, haptic, unlocked, pin, isError, shake)
            val keys = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "OK", "0", "DEL")
            // Twelve keys in threes give four rows, with OK, 0 and DEL on the last one.
            keys.chunked(3).forEach { row ->
                Row(Modifier.padding(vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                    // OK is enabled from four digits and DEL once something is typed. The 0 key
                    // runs `AppLockAction` with the same holders, not `onPinKeyPressed`.
                    row.forEach { key ->
                        when (key) {
                            "OK" -> PinKey(null, R.drawable.ic_lucide_check, stringResource(R.string.btn_done), pin.value.length >= 4, submit)
                            "DEL" -> PinKey(null, R.drawable.ic_lucide_arrow_left, "Delete", pin.value.isNotEmpty()) {
                                // Editing after a refusal clears the red state right away.
                                isError.value = false
                                // DEL is disabled on an empty PIN, and `dropLast` on an empty
                                // string would still give an empty string.
                                pin.value = pin.value.dropLast(1)
                            }
                            "0" -> PinKey(key, null, null, true, AppLockAction(haptic, appLockManager, context, scope, unlocked, pin, isError, shake))
                            else -> PinKey(key, null, null, true) {
                                onPinKeyPressed(context, appLockManager, scope, key, haptic, unlocked, pin, isError, shake)
                            }
                        }
                    }
                }
            }
            // `BiometricPrompt` needs a `FragmentActivity`; any other context hides the biometric
            // button.
            val activity = context as? FragmentActivity
            if (biometricEnabled && activity != null) {
                // A new prompt is built on each tap. The main executor delivers the callback's
                // results on the main thread, and `PromptInfo` needs the negative button text when
                // device credentials aren't allowed.
                TextButton(onClick = {
                    val prompt = BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), AppLockAuthCallback(haptic, appLockManager))
                    prompt.authenticate(
                        BiometricPrompt.PromptInfo.Builder()
                            .setTitle(context.getString(R.string.app_lock_title))
                            .setNegativeButtonText(context.getString(R.string.btn_cancel))
                            .build()
                    )
                }) { Text(stringResource(R.string.app_lock_biometric_toggle), color = colors.accent) }
            }
        }
    }

    /** One round key of the pad, showing [digit] or [icon]; a disabled key keeps its place. */
    @Composable
    private fun PinKey(digit: String?, icon: Int?, label: String?, enabled: Boolean, onClick: () -> Unit) {
        // A disabled icon key draws nothing on a background the same colour as the screen, yet
        // keeps its 64dp slot so the grid doesn't shift.
        val colors = appColors()
        val interactionSource = remember { MutableInteractionSource() }
        Box(
            modifier = Modifier
                .size(64.dp)
                .pressScale(0.9f, interactionSource)
                .clip(CircleShape)
                .background(if (digit != null) colors.surface2 else colors.bg)
                .clickable(interactionSource = interactionSource, indication = null, enabled = enabled, onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            // Digit keys always show their text; icon keys show their icon only while enabled.
            if (digit != null) {
                Text(digit, color = colors.text, fontSize = 26.sp)
            } else if (icon != null && enabled) {
                Icon(painterResource(icon), contentDescription = label, modifier = Modifier.size(24.dp), tint = colors.text2)
            }
        }
    }

    /**
     * Checks [code] with the manager (the right PIN and the panic PIN both unlock, the panic PIN also starting the wipe); a
     * refused PIN is cleared, marks [isError], buzzes and shakes the dots. [unlocked] shows the success before the screen goes.
     */
    fun submitUnlock(
        context: Context,
        appLockManager: AppLockManager,
        scope: CoroutineScope,
        code: String,
        haptic: HapticFeedback,
        unlocked: MutableState<Boolean>,
        pin: MutableState<String>,
        isError: MutableState<Boolean>,
        shake: Animatable<Float, AnimationVector1D>,
    ) {
        // The unlocked check stops a second submit while the success is showing.
        if (code.length < 4 || unlocked.value) return
        // Only `INVALID` is refused; every other result counts as an unlock.
        if (appLockManager.verifyPin(code) == PinResult.INVALID) {
            pin.value = ""
            isError.value = true
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            // `animateTo` suspends, so it runs in the screen's scope. It ends at 0f, which leaves
            // the dots centred once the keyframes finish.
            scope.launch { shake.animateTo(0f, keyframes { AnimationSpecs.SHAKE_ANIMATION(this) }) }
        } else {
            // Setting the flag restarts the screen's launched effect and turns the dots to the
            // success colour.
            unlocked.value = true
        }
    }

    /** A digit key of the pad: a light buzz, the error cleared, the digit added to [stateB] (the PIN typed). */
    fun onPinKeyPressed(
        context: Context,
        appLockManager: AppLockManager,
        scope: CoroutineScope,
        text: String,
        inputSink: HapticFeedback,
        stateA: MutableState<Boolean>,
        stateB: MutableState<String>,
        stateC: MutableState<Boolean>,
        flows: Animatable<Float, AnimationVector1D>,
    ) {
        // A light tick for digits, kept apart from the `LongPress` buzz used on refusal and
        // unlock.
        inputSink.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        stateC.value = false
        // Nothing caps the length; each extra digit adds a dot past four.
        stateB.value += text
    }

    /** After the success has shown: a confirming buzz, and the lock is lifted (verifyPin has already done so). */
    fun finishUnlock(context: Context, haptic: HapticFeedback, appLockManager: AppLockManager) {
        // The same `LongPress` buzz as a refusal, sent just before the lock is lifted.
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        appLockManager.unlock()
    }
}
