/*
 * Keeps messages the user has saved, keyed by message id. The ChatMessage helpers pass a message's
 * own id through to save, delete and isSaved.
 */
package com.veldafen.ai.data.local

import com.veldafen.ai.domain.model.ChatMessage
import kotlinx.coroutines.flow.Flow

interface SavedMessagesRepository {
    fun getAll(): Flow<List<SavedMessage>>

    suspend fun save(id: String, content: String, thinkingContent: String?)

    suspend fun delete(id: String)

    suspend fun isSaved(messageId: String): Boolean

    /**
     * This alias calls getAll() each time it is read.
     */
    val messages: Flow<List<SavedMessage>> get() = getAll()

    /** The ids among [messages] that are saved. */
    suspend fun savedIds(messages: List<ChatMessage>): Set<String> =
        messages.filter { isSaved(it.id) }.mapTo(LinkedHashSet()) { it.id }

    /**
     * Stored under the chat message's id, so isSaved(message.id) finds it afterwards.
     */
    suspend fun saveMessage(message: ChatMessage) = save(message.id, message.content, message.thinkingContent)

    suspend fun unsaveMessage(messageId: String) = delete(messageId)
}
