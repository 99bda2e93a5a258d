package app.chat.ui

/** The events that move a voice conversation from one [VoiceState] to the next. */
enum class VoiceAction { START_LISTENING, LISTENING, TRANSCRIPT_READY, FIRST_SPEECH, FAILURE, STOP }
