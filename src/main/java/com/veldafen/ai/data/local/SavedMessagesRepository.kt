package com.veldafen.ai.data.local

import kotlinx.coroutines.flow.Flow

/**
 * save takes no timestamp, so savedAt is set by the implementation.
 */
interface SavedMessagesRepository {
    fun getAll(): Flow<List<SavedMessage>>

    suspend fun save(id: String, content: String, thinkingContent: String?)

    suspend fun delete(id: String)

    suspend fun isSaved(messageId: String): Boolean
}
