package app.chat.ui

import com.veldafen.ai.presentation.chat.VoiceConversationViewModel

/// The confirm callback stops voice mode then runs the chosen action.
    class StopThenInvokeAction(
        private val viewModel: VoiceConversationViewModel, private val onConfirm: () -> Unit, variant: Int
    ) : () -> Unit {
        override fun invoke() {
            // Voice mode is stopped first, then the confirmed action runs.
            viewModel.stop()
            onConfirm()
        }
    }
