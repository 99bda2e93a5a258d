package com.veldafen.ai.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Single-row persisted performance settings for this device.
 *
 * Fields that have no value use sentinel defaults (`0`/`-1`) instead of NULL.
 */
@Entity(tableName = "device_settings")
data class DeviceSettingsEntity(
    @PrimaryKey val id: Int = 1,
    val contextSize: Int = 0,
    val batchSize: Int = 512,
    val ubatchSize: Int = 512,
    val cpuThreads: Int = 0,
    val flashAttnType: Int = -1,
    val typeK: Int = 1,
    val typeV: Int = 1,
    val useMlock: Boolean = false,
    val useMmap: Boolean = false,
    val enableRepack: Boolean = true,
    val backendMode: Int = -1,
)
