package com.veldafen.ai.data.engine

/** Non-text items of a cloud reply stream (the text itself comes as String). */
sealed class StreamEvent {
    /** Reasoning text of a model that thinks aloud. */
    data class Thinking(val text: String) : StreamEvent()

    /** The provider answered 429; [retryAfter] seconds to wait. */
    data class RateLimit(val retryAfter: Int) : StreamEvent()
}
