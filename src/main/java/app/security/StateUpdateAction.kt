/*
 * A no-argument callback that applies one fixed update, chosen by kind, to a single untyped
 * MutableState: set it to true, false or null, toggle a Boolean, pick a SyncDialogType, or run a
 * stored callback. Each kind assumes the state already holds the matching type, and any other
 * value makes the cast throw.
 */
package app.security

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.veldafen.ai.data.voice.VoicePackState
import com.veldafen.ai.domain.model.SubscriptionTier
import app.settings.DeleteOptionItem
import app.settings.SubscriptionUiState
import app.settings.SyncDialogType

class StateUpdateAction(
    private val state: MutableState<Any?>,
    private val kind: Int
) : () -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        when (kind) {
            0 -> state.value = false
            1 -> (state.value as (() -> Any?)?)?.invoke()
            2 -> state.value = false
            3 -> state.value = false
            4 -> state.value = SyncDialogType.ABOUT_SYNC
            5 -> state.value = true
            6 -> state.value = true
            7 -> state.value = SyncDialogType.IMPORT_KEY
            8 -> state.value = !(state.value as Boolean)
            9 -> state.value = !(state.value as Boolean)
            10 -> state.value = !(state.value as Boolean)
            11 -> {
                // The item is read before the state is cleared, so the dialog closes before
                // onExecute runs; a null item only clears the state.
                val item = state.value as DeleteOptionItem?
                state.value = null
                item?.onExecute?.invoke()
            }
            12 -> state.value = null
            13 -> state.value = null
            14 -> state.value = null
            15 -> state.value = null
            16 -> state.value = true
            17 -> state.value = true
            18 -> state.value = false
            19 -> state.value = false
            20 -> state.value = true
            21 -> state.value = false
            22 -> state.value = false
            // Returns a new state instead of Unit: PRO unless the current tier is already ULTRA.
            23 -> return mutableStateOf(if ((state.value as SubscriptionUiState).currentTier != SubscriptionTier.ULTRA) SubscriptionTier.PRO else SubscriptionTier.ULTRA)
            24 -> state.value = false
            25 -> state.value = false
            26 -> state.value = false
            27 -> state.value = true
            28 -> return (state.value as VoicePackState).progress
            else -> state.value = true
        }
        // Every kind that only writes the state returns Unit.
        return Unit
    }
}
