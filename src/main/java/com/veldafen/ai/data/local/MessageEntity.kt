package com.veldafen.ai.data.local

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting a chat deletes its messages too. The chatId index lets that cascade and per-chat
 * queries find rows without scanning the whole table.
 */
@Entity(
    tableName = "messages",
    foreignKeys = [
        ForeignKey(
            entity = ChatEntity::class,
            parentColumns = ["id"],
            childColumns = ["chatId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("chatId")]
)
data class MessageEntity(
    @PrimaryKey val id: String,
    val chatId: String,
    val role: String,
    val content: String,
    /** Attached image, or null */
    val imagePath: String? = null,
    /** Attached document, or null */
    val documentPath: String? = null,
    val documentName: String? = null,
    /** Reasoning text of the reply; null if none */
    val thinkingContent: String? = null,
    val createdAt: Long,
    val tokenCount: Int? = null,
    /** Persisted generation elapsed time in ms */
    val elapsedMs: Long? = null,
    /** Persisted time-to-first-token in ms */
    val ttftMs: Long? = null
)
