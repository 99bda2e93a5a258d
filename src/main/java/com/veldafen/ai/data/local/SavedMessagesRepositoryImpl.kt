/*
 * Stores saved chat messages through SavedMessageDao: save stamps each row with the current time,
 * and reads map stored rows back to SavedMessage. getAll emits a new mapped list each time the DAO
 * flow emits.
 */
package com.veldafen.ai.data.local

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SavedMessagesRepositoryImpl(
    private val dao: SavedMessageDao
) : SavedMessagesRepository {

    override fun getAll(): Flow<List<SavedMessage>> =
        dao.getAll().map { list -> list.map { it.toDomain() } }

    /**
     * savedAt comes from the device clock at call time, not from the caller, in epoch
     * milliseconds.
     */
    override suspend fun save(id: String, content: String, thinkingContent: String?) {
        dao.insert(
            SavedMessageEntity(
                id = id,
                content = content,
                thinkingContent = thinkingContent,
                savedAt = System.currentTimeMillis()
            )
        )
    }

    override suspend fun delete(id: String) {
        dao.delete(id)
    }

    override suspend fun isSaved(messageId: String): Boolean =
        dao.exists(messageId)

    private fun SavedMessageEntity.toDomain() = SavedMessage(
        id = id,
        content = content,
        thinkingContent = thinkingContent,
        savedAt = savedAt
    )
}
