/*
 * Implements the device settings repository by passing each read, observe and save call straight
 * to the DAO.
 */
package com.veldafen.ai.data.local

import kotlinx.coroutines.flow.Flow

class DeviceSettingsRepositoryImpl(private val dao: DeviceSettingsDao) : DeviceSettingsRepository {

    override suspend fun get(): DeviceSettingsEntity? = dao.get()

    override fun observe(): Flow<DeviceSettingsEntity?> = dao.observe()

    override suspend fun save(settings: DeviceSettingsEntity) {
        dao.upsert(settings)
    }
}
