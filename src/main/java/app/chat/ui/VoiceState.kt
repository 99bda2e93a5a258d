package app.chat.ui

/** Where a hands-free voice conversation stands. */
enum class VoiceState { IDLE, LISTENING, THINKING, SPEAKING, ERROR }
