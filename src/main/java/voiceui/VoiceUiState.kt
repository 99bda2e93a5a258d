package voiceui

import app.chat.ui.VoiceState

/** The voice conversation screen: its state, the last transcript heard and the error shown, if any. */
data class VoiceUiState(
    val state: VoiceState = VoiceState.IDLE,
    val transcript: String? = null,
    val error: String? = null,
)
