package com.veldafen.ai.data.local

/**
 * A single message saved by the user.
 */
data class SavedMessage(
    val id: String,
    val content: String,
    val thinkingContent: String? = null,
    val savedAt: Long
)
