/*
 * Plain holder of a chat's listing fields, with a nullable last message content and a voice flag
 * that defaults to false.
 */
package com.veldafen.ai.data.local

data class ChatWithPreview(
    val id: String,
    val title: String,
    val createdAt: Long,
    val updatedAt: Long,
    val isPinned: Boolean,
    val messageCount: Int,
    val lastMessageContent: String?,
    val pluginId: String?,
    val isVoice: Boolean = false
)
