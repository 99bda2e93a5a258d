/*
 * Packs the arguments of one of several click actions into one callable object. The constructors
 * store up to four slots plus a kind, and invoke casts the slots back to the types that kind needs
 * and then runs it. Most kinds update Compose state holders and call the callbacks or view models
 * held in the other slots. Kind 5 starts work in a coroutine scope, and any kind outside 0 to 7
 * restarts an animation state.
 */
package app.chat.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.Plugin
import com.veldafen.ai.domain.model.SubscriptionTier
import com.veldafen.ai.presentation.settings.SubscriptionViewModel
import com.veldafen.ai.presentation.settings.VoiceSettingsViewModel
import app.domain.UpdateManager
import app.ui.models.ModelManagerScreenState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Click callback shared by several screens; [kind] picks the action. */
class ChatActionLambda(
    val target: Any?,
    val auxiliary: Any?,
    val primary: Any?,
    val secondary: Any?,
    val kind: Int,
) : () -> Unit {
    /**
     * Takes primary and secondary in swapped positions and maps them back into the main
     * constructor's slot order.
     */
    constructor(target: androidx.lifecycle.c1_2, auxiliary: Any?, secondary: Any?, primary: MutableState<*>, kind: Int) :
            this(target, auxiliary, primary, secondary, kind)

    /**
     * Takes primary, secondary and auxiliary as state holders in that order, then reorders them
     * into the main constructor's slots.
     */
    constructor(target: Any?, primary: MutableState<*>, secondary: MutableState<*>, auxiliary: MutableState<*>, kind: Int) :
            this(target, auxiliary, primary, secondary, kind)

    /**
     * Slots are cast only when the action runs, so a slot of the wrong type throws at click time.
     * Generic arguments are erased, so a wrong element type fails only where the value is first
     * used.
     */
    override fun invoke() {
        when (kind) {
            0 -> {
                (target as () -> Unit).invoke()
                (primary as MutableState<Boolean>).value = false
                (secondary as MutableState<String>).value = ""
                (auxiliary as () -> Unit).invoke()
            }
            1 -> if ((primary as State<ModelManagerScreenState>).value.isFreeTier) {
                (secondary as MutableState<Boolean>).value = true
            } else {
                (auxiliary as MutableState<Boolean>).value = false
                (target as b.k_2).a("*/*")
            }
            // Runs only when primary is false and the text is non-empty. For the text "abc" it
            // calls a(9) on target, replaces the text with what z0 returns for "abc", and sets
            // auxiliary to null.
            2 -> if (!(primary as MutableState<Boolean>).value && (secondary as MutableState<String>).value.isNotEmpty()) {
                (target as k1.d_2).a(9)
                (secondary as MutableState<String>).value = ac.o_2.z0((secondary as MutableState<String>).value)
                (primary as MutableState<Boolean>).value = false
                (auxiliary as MutableState<String?>).value = null
            }
            3 -> {
                (auxiliary as m0.i1_2).i(1)
                (primary as MutableState<String>).value = ""
                (secondary as MutableState<String>).value = ""
                (target as () -> Unit).invoke()
            }
            // The let also runs when target is null, so auxiliary may receive null, while primary
            // and secondary are always cleared.
            4 -> (target as Plugin?).let { plugin ->
                (primary as MutableState<Plugin?>).value = null
                (secondary as MutableState<Plugin?>).value = null
                (auxiliary as MutableState<Plugin?>).value = plugin
            }
            5 -> {
                // With a null manager nothing is launched. Otherwise the check runs in auxiliary's
                // scope, and invoke returns without waiting for it.
                val manager = target as UpdateManager?
                if (manager != null) {
                    (auxiliary as CoroutineScope).launch {
                        checkForUpdates(primary as (Any?) -> Unit, secondary as Context, manager)
                    }
                }
            }
            // The flag in primary is cleared before the purchase call starts.
            6 -> {
                (primary as MutableState<Boolean>).value = false
                (target as SubscriptionViewModel).purchase(auxiliary as Context, secondary as SubscriptionTier)
            }
            // Trimming uses primary's text as it is at click time, and the toast text is read from
            // resources through the Context in secondary.
            7 -> {
                (target as VoiceSettingsViewModel).trimVoices((primary as MutableState<String>).value)
                (auxiliary as (String) -> Unit).invoke((secondary as Context).getString(R.string.voice_toast_storage_updated))
            }
            else -> {
                // Bounds are compared as boxed Numbers, so Int 1 and Double 1.0 count as different
                // and trigger a restart. With b = 0 and c = 1, a new pair of 0 and 2 differs in
                // the target, so the state is rebuilt.
                val targetValue = primary as Number
                val initialValue = target as Number
                val animationState = auxiliary as s.f0_2
                // Restart the animation only when its bounds changed.
                if (initialValue != animationState.b || targetValue != animationState.c) {
                    val spec = secondary as s.e0_2
                    animationState.b = initialValue
                    animationState.c = targetValue
                    // Here i is built from spec, the existing d and the new bounds, after b and c
                    // already hold those bounds.
                    animationState.i = s.x0_2(spec, animationState.d, initialValue, targetValue, null)
                    animationState.p.b.value = true
                    animationState.m = false
                    animationState.n = true
                }
            }
        }
    }
}
