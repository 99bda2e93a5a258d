package com.veldafen.ai.data.local

import com.veldafen.ai.domain.model.ChatMessage
import kotlinx.coroutines.flow.Flow

/**
 * The saved chats and their messages.
 */
interface ChatHistoryRepository {
    /** Chats that have messages, pinned first, then the most recently updated. */
    fun getAllChats(): Flow<List<ChatSession>>

    suspend fun getChat(id: String): ChatSession?

    suspend fun getMessages(chatId: String): List<ChatMessage>

    suspend fun getMessageCount(chatId: String): Int

    /** Document paths that some message still points at. */
    suspend fun getReferencedDocumentPaths(): Set<String>

    suspend fun createChat(id: String, title: String, now: Long, pluginId: String?)

    suspend fun updateTitle(id: String, title: String)

    suspend fun setChatPlugin(id: String, pluginId: String?)

    suspend fun setChatVoice(id: String, isVoice: Boolean)

    suspend fun setPinned(id: String, isPinned: Boolean)

    /** Deletes the chats with their messages and records each deletion for sync. */
    suspend fun deleteChats(ids: Collection<String>)

    suspend fun deleteEmptyChats()

    suspend fun addMessage(chatId: String, message: ChatMessage, now: Long)

    /** Replaces all messages of the chat with [messages]. */
    suspend fun replaceMessages(chatId: String, messages: List<ChatMessage>, now: Long)

    suspend fun touchChat(id: String, now: Long)
}
