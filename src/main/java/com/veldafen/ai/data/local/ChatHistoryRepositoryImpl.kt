/*
 * Maps between chat and message rows in Room and the domain models, in both directions. Reads go
 * through three DAOs taken from the database, and each read converts rows into ChatSession or
 * ChatMessage values. Roles are stored as the strings "user", "system" and "assistant". Deleting
 * chats also writes a sync tombstone for each removed id. Replacing a chat's messages runs as one
 * transaction that clears the old rows, inserts the new ones and refreshes the chat's update time.
 */
package com.veldafen.ai.data.local

import androidx.room.withTransaction
import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.domain.model.MessageRole
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Local [ChatHistoryRepository] backed by [ChatDatabase], stored as
 * [ChatEntity]/[MessageEntity] rows.
 */
class ChatHistoryRepositoryImpl(private val database: ChatDatabase) : ChatHistoryRepository {
    /**
     * The DAOs are fetched once, at construction, and reused by every method.
     */
    private val chatDao = database.chatDao()
    private val messageDao = database.messageDao()
    private val syncTombstoneDao = database.syncTombstoneDao()

    /**
     * Each list the DAO emits is mapped again. The preview is cut to 80 characters before newlines
     * become spaces, so it never exceeds 80 characters; for example, "Hi\nthere" becomes "Hi
     * there". The preview is null when the chat has no last message content.
     */
    override fun getAllChats(): Flow<List<ChatSession>> =
        chatDao.getAllChatsWithPreview().map { rows ->
            rows.map { row ->
                ChatSession(
                    id = row.id,
                    title = row.title,
                    createdAt = row.createdAt,
                    updatedAt = row.updatedAt,
                    isPinned = row.isPinned,
                    messageCount = row.messageCount,
                    lastMessagePreview = row.lastMessageContent?.take(80)?.replace("\n", " "),
                    pluginId = row.pluginId,
                    isVoice = row.isVoice,
                )
            }
        }

    /**
     * Only the chat row is read, so messageCount and lastMessagePreview keep ChatSession's
     * defaults rather than real values.
     */
    override suspend fun getChat(id: String): ChatSession? =
        chatDao.getChat(id)?.let { entity ->
            ChatSession(
                id = entity.id,
                title = entity.title,
                createdAt = entity.createdAt,
                updatedAt = entity.updatedAt,
                isPinned = entity.isPinned,
                pluginId = entity.pluginId,
                isVoice = entity.isVoice,
            )
        }

    /**
     * Any stored role other than "user" or "system", including an unknown string, is read back as
     * ASSISTANT. The message timestamp comes from the row's createdAt.
     */
    override suspend fun getMessages(chatId: String): List<ChatMessage> =
        messageDao.getMessages(chatId).map { entity ->
            ChatMessage(
                id = entity.id,
                role = when (entity.role) {
                    "user" -> MessageRole.USER
                    "system" -> MessageRole.SYSTEM
                    else -> MessageRole.ASSISTANT
                },
                content = entity.content,
                imagePath = entity.imagePath,
                documentPath = entity.documentPath,
                documentName = entity.documentName,
                thinkingContent = entity.thinkingContent,
                timestamp = entity.createdAt,
                tokenCount = entity.tokenCount,
                elapsedMs = entity.elapsedMs,
                ttftMs = entity.ttftMs,
            )
        }

    override suspend fun getMessageCount(chatId: String): Int = messageDao.countByChatId(chatId)

    /**
     * Paths that appear on several messages collapse into one entry in the set.
     */
    override suspend fun getReferencedDocumentPaths(): Set<String> =
        messageDao.getAllDocumentPaths().toSet()

    /**
     * createdAt and updatedAt both start at the same `now` value.
     */
    override suspend fun createChat(id: String, title: String, now: Long, pluginId: String?) {
        chatDao.upsert(
            ChatEntity(
                id = id,
                title = title,
                createdAt = now,
                updatedAt = now,
                pluginId = pluginId,
            )
        )
    }

    override suspend fun updateTitle(id: String, title: String) = chatDao.updateTitle(id, title)

    override suspend fun setChatPlugin(id: String, pluginId: String?) = chatDao.setPlugin(id, pluginId)

    override suspend fun setChatVoice(id: String, isVoice: Boolean) = chatDao.setVoice(id, isVoice)

    override suspend fun setPinned(id: String, isPinned: Boolean) = chatDao.setPinned(id, isPinned)

    /**
     * An empty collection returns before any database call, so no tombstones are written. All
     * tombstones from one call share a single deletedAt and are written after the chat rows are
     * removed.
     */
    override suspend fun deleteChats(ids: Collection<String>) {
        if (ids.isEmpty()) return
        chatDao.delete(ids)
        val now = System.currentTimeMillis()
        syncTombstoneDao.insertAll(
            ids.map { id -> SyncTombstoneEntity(id, TombstoneType.CHAT, deletedAt = now) }
        )
    }

    override suspend fun deleteEmptyChats() = chatDao.deleteEmptyChats()

    /**
     * createdAt is set from `now`, not from message.timestamp. This is unlike replaceMessages, and
     * this method does not touch the chat's update time.
     */
    override suspend fun addMessage(chatId: String, message: ChatMessage, now: Long) {
        messageDao.insert(
            MessageEntity(
                id = message.id,
                chatId = chatId,
                role = when (message.role) {
                    MessageRole.USER -> "user"
                    MessageRole.SYSTEM -> "system"
                    MessageRole.ASSISTANT -> "assistant"
                },
                content = message.content,
                imagePath = message.imagePath,
                documentPath = message.documentPath,
                documentName = message.documentName,
                thinkingContent = message.thinkingContent,
                createdAt = now,
                tokenCount = message.tokenCount,
                elapsedMs = message.elapsedMs,
                ttftMs = message.ttftMs,
            )
        )
    }

    override suspend fun replaceMessages(
        chatId: String,
        messages: List<ChatMessage>,
        now: Long,
    ) = database.withTransaction<Unit> {
        // All existing rows for the chat are removed first, so messages absent from the new list
        // are dropped rather than kept. One transaction, so a reader never sees the chat emptied.
        messageDao.deleteByChatId(chatId)
        // Here createdAt keeps each message's own timestamp, so order and times are preserved from
        // the list.
        val entities = messages.map { msg ->
            MessageEntity(
                id = msg.id,
                chatId = chatId,
                role = when (msg.role) {
                    MessageRole.USER -> "user"
                    MessageRole.SYSTEM -> "system"
                    MessageRole.ASSISTANT -> "assistant"
                },
                content = msg.content,
                imagePath = msg.imagePath,
                documentPath = msg.documentPath,
                documentName = msg.documentName,
                thinkingContent = msg.thinkingContent,
                createdAt = msg.timestamp,
                tokenCount = msg.tokenCount,
                elapsedMs = msg.elapsedMs,
                ttftMs = msg.ttftMs,
            )
        }
        // When the list is empty, no insert is made and the chat is simply left with no messages.
        if (entities.isNotEmpty()) messageDao.insertAll(entities)
        // updatedAt only advances when messages were supplied; clearing a chat with an empty list
        // leaves it unchanged.
        if (messages.isNotEmpty()) chatDao.touch(chatId, now)
    }

    /**
     * Only the chat's update time changes; its messages are untouched.
     */
    override suspend fun touchChat(id: String, now: Long) = chatDao.touch(id, now)
}
