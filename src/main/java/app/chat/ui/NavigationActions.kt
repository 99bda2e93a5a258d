/*
 * Wraps two kinds of click handler as no-argument functions. NavigationActions always runs
 * onBeforeNavigate first, then calls the single callback that matches the destination's id.
 * AppLockAction feeds one "0" key press, with its stored scope, states, haptics and animation,
 * into AppLockUi.onPinKeyPressed.
 */
package app.chat.ui

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.hapticfeedback.HapticFeedback
import applock.AppLockUi
import androidx.compose.runtime.MutableState
import com.veldafen.ai.data.security.AppLockManager
import kotlinx.coroutines.CoroutineScope

class NavigationActions(
    private val onBeforeNavigate: () -> Unit,
    private val destination: NavItem,
    private val onSaved: () -> Unit,
    private val onNotebooks: () -> Unit,
    private val onStudio: () -> Unit,
    private val onPlugins: () -> Unit,
    private val onPersonality: () -> Unit,
    private val onSettings: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onBeforeNavigate()
        // An id outside the six listed matches no branch, so only onBeforeNavigate runs, and an id
        // such as "chat" navigates nowhere.
        when (destination.id) {
            "studio" -> onStudio()
            "plugins" -> onPlugins()
            "personality" -> onPersonality()
            "saved" -> onSaved()
            "settings" -> onSettings()
            "notebooks" -> onNotebooks()
        }
    }
}

class AppLockAction(
    private val inputSink: HapticFeedback,
    private val manager: AppLockManager,
    private val context: Context,
    private val scope: CoroutineScope,
    private val stateA: MutableState<Boolean>,
    private val stateB: MutableState<String>,
    private val stateC: MutableState<Boolean>,
    private val flows: Animatable<Float, AnimationVector1D>
) : () -> Unit {
    override fun invoke() {
        // The key text is fixed, so each instance stands for the zero key only. The states and the
        // animatable are passed by reference, so the handler can change them for the caller.
        AppLockUi.onPinKeyPressed(
            context = context,
            appLockManager = manager,
            scope = scope,
            text = "0",
            inputSink = inputSink,
            stateA = stateA,
            stateB = stateB,
            stateC = stateC,
            flows = flows
        )
    }
}
