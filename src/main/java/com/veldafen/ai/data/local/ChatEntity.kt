package com.veldafen.ai.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row of the chats table. Pinned chats are listed first; isVoice marks a chat held as a
 * hands-free voice conversation.
 */
@Entity(tableName = "chats")
data class ChatEntity(
    @PrimaryKey val id: String,
    val title: String,
    val createdAt: Long,
    val updatedAt: Long,
    val isPinned: Boolean = false,
    val pluginId: String? = null,
    @ColumnInfo(defaultValue = "0") val isVoice: Boolean = false
)
