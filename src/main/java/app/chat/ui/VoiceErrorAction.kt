/*
 * Click action with two modes chosen by kind: kind 0 drives a voice conversation from its current
 * state, and any other kind applies a picker option. The fields change meaning per kind. In kind
 * 0, viewModel holds the VoiceConversationViewModel and voiceViewModel the ChatViewModel.
 * Otherwise, viewModel holds the PickerOption and voiceViewModel a selection callback.
 */
package app.chat.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.picker.PickerOption
import com.veldafen.ai.domain.model.SubscriptionTier
import com.veldafen.ai.presentation.chat.ChatViewModel
import com.veldafen.ai.presentation.chat.VoiceConversationViewModel
import voiceui.VoiceUiState

class VoiceErrorAction(
    private val enabled: Boolean,
    private val viewModel: Any?,
    private val onConfirm: Function<*>?,
    private val voiceViewModel: Any?,
    private val stateHolder: State<*>,
    private val kind: Int,
) : Function0<Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (kind) {
            0 -> {
                val chatViewModel = voiceViewModel as ChatViewModel
                val gemini = viewModel as VoiceConversationViewModel
                val state = stateHolder as State<VoiceUiState>
                // On error: close or retry; when idle: start the conversation.
                if (state.value.state == VoiceState.ERROR) {
                    if (enabled) {
                        gemini.stop()
                        (onConfirm as Function0<Unit>).invoke()
                    } else {
                        gemini.dismissError()
                        gemini.start(chatViewModel)
                    }
                } else if (state.value.state == VoiceState.IDLE) {
                    // dismissError runs before start here, as in the error path. Any state other
                    // than ERROR or IDLE makes the tap do nothing.
                    gemini.dismissError()
                    gemini.start(chatViewModel)
                }
            }
            else -> {
                // Option that needs a tier goes to the upgrade callback; otherwise its value is selected.
                val option = viewModel as PickerOption
                val upgrade = option.requiredTier
                val pickerVisible = stateHolder as MutableState<Boolean>
                // A required tier diverts to the upgrade path only when enabled is true; with
                // enabled false, the value is selected anyway. The picker is hidden on both paths,
                // and a null onConfirm leaves only the hiding.
                if (enabled && upgrade != null) {
                    pickerVisible.value = false
                    (onConfirm as ((SubscriptionTier) -> Unit)?)?.invoke(upgrade)
                } else {
                    (voiceViewModel as (Any?) -> Unit).invoke(option.value)
                    pickerVisible.value = false
                }
            }
        }
    }
}
