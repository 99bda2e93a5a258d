/*
 * Room access to one settings row under key 0, read once or observed, written by an upsert that
 * replaces the existing row.
 */
package com.veldafen.ai.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface DeviceSettingsDao {
    /**
     * Emits null until that row is first inserted.
     */
    @Query("SELECT * FROM device_settings WHERE `key` = 0")
    fun observe(): Flow<DeviceSettingsEntity?>

    @Query("SELECT * FROM device_settings WHERE `key` = 0")
    suspend fun get(): DeviceSettingsEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(settings: DeviceSettingsEntity)
}
