/*
 * Room DAO for the plugins table: a live list of all rows sorted by name without regard to case, a
 * lookup by id, replace-on-conflict inserts, and deletes.
 */
package com.veldafen.ai.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/** Room access for installed plugins. */
@Dao
interface PluginDao {
    /**
     * The Flow emits again whenever the table changes. NOCASE sorts "alpha" before "Beta".
     */
    @Query("SELECT * FROM plugins ORDER BY name COLLATE NOCASE ASC")
    fun observeAll(): Flow<List<PluginEntity>>

    @Query("SELECT * FROM plugins WHERE id = :id LIMIT 1")
    suspend fun get(id: String): PluginEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(plugin: PluginEntity)

    /**
     * A row whose primary key already exists is replaced in full.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(plugins: List<PluginEntity>)

    /**
     * Deleting an id that is not present does nothing.
     */
    @Query("DELETE FROM plugins WHERE id = :id")
    suspend fun delete(id: String)

    @Query("DELETE FROM plugins")
    suspend fun deleteAll()
}
