/*
 * Stored row form of a saved message, with the same fields.
 */
package com.veldafen.ai.data.local

data class SavedMessageEntity(
    val id: String,
    val content: String,
    val thinkingContent: String? = null,
    val savedAt: Long
)
