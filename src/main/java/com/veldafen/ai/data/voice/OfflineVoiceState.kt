/*
 * Immutable snapshot of offline voice toggles, listening, transcribing and speaking flags, and
 * voice pack status.
 */
package com.veldafen.ai.data.voice

data class OfflineVoiceState(
    val micEnabled: Boolean = false,
    val conversationEnabled: Boolean = false,
    val autoSend: Boolean = true,
    val isListening: Boolean = false,
    val isTranscribing: Boolean = false,
    val isSpeaking: Boolean = false,
    val pack: VoicePackState = VoicePackState()
) {
    /**
     * True when the microphone, conversation mode or both are on.
     */
    val anyEnabled: Boolean get() = micEnabled || conversationEnabled
}
