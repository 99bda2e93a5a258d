/*
 * Room queries for the settings row of one model: one-shot suspend reads and writes, plus a Flow
 * that emits null while no row exists.
 */
package com.veldafen.ai.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ModelSettingsDao {
    @Query("SELECT * FROM model_settings WHERE modelId = :modelId")
    suspend fun get(modelId: String): ModelSettingsEntity?

    @Query("SELECT * FROM model_settings WHERE modelId = :modelId")
    fun observe(modelId: String): Flow<ModelSettingsEntity?>

    /**
     * REPLACE overwrites the whole row for an existing modelId.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(settings: ModelSettingsEntity)

    @Query("DELETE FROM model_settings WHERE modelId = :modelId")
    suspend fun delete(modelId: String)
}
