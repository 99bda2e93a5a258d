/*
 * Room access to the sync_tombstones table, which records deleted items by id and TombstoneType.
 * Both inserts replace any row with the same id, so deleting an item again refreshes its type and
 * deletedAt instead of failing.
 */
package com.veldafen.ai.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SyncTombstoneDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(tombstone: SyncTombstoneEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(tombstones: List<SyncTombstoneEntity>)

    @Query("SELECT * FROM sync_tombstones")
    suspend fun getAll(): List<SyncTombstoneEntity>

    @Query("SELECT * FROM sync_tombstones WHERE type = :type")
    suspend fun getByType(type: TombstoneType): List<SyncTombstoneEntity>

    @Query("DELETE FROM sync_tombstones WHERE id = :id")
    suspend fun deleteById(id: String)

    /**
     * Removes many tombstones by id in one statement.
     */
    @Query("DELETE FROM sync_tombstones WHERE id IN (:ids)")
    suspend fun delete(ids: Collection<String>)

    @Query("DELETE FROM sync_tombstones")
    suspend fun clear()
}
