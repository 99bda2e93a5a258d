package com.veldafen.ai.data.local

import kotlinx.coroutines.flow.Flow

/**
 * Saved state is the single row described by DeviceSettingsEntity; reads return null until it is
 * first saved.
 */
interface DeviceSettingsRepository {
    /** One-shot read of the saved row (null if never saved). */
    suspend fun get(): DeviceSettingsEntity?

    /** Observe the saved row. */
    fun observe(): Flow<DeviceSettingsEntity?>

    suspend fun save(settings: DeviceSettingsEntity)

    val settings: Flow<DeviceSettingsEntity?> get() = observe()

    suspend fun upsert(settings: DeviceSettingsEntity) = save(settings)
}
