/*
 * Storage operations for saved-message rows, including an observable list and an existence check
 * by id.
 */
package com.veldafen.ai.data.local

import kotlinx.coroutines.flow.Flow

interface SavedMessageDao {
    fun getAll(): Flow<List<SavedMessageEntity>>

    suspend fun insert(entity: SavedMessageEntity)

    suspend fun insertAll(entities: List<SavedMessageEntity>)

    suspend fun delete(id: String)

    suspend fun deleteAll()

    suspend fun exists(id: String): Boolean
}
