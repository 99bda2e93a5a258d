/*
 * Room entity for one row of the chat_sessions table, keyed by id; the defaults describe an
 * unpinned, empty, non-voice session.
 */
package com.veldafen.ai.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "chat_sessions")
data class ChatSession(
    @PrimaryKey val id: String,
    val title: String,
    val createdAt: Long,
    val updatedAt: Long,
    val isPinned: Boolean = false,
    val messageCount: Int = 0,
    val lastMessagePreview: String? = null,
    val pluginId: String? = null,
    val isVoice: Boolean = false
)
