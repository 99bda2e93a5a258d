/*
 * Implements the repository by passing each call straight to ModelSettingsDao, with no caching or
 * mapping.
 */
package com.veldafen.ai.data.local

import kotlinx.coroutines.flow.Flow

class ModelSettingsRepositoryImpl(
    private val dao: ModelSettingsDao
) : ModelSettingsRepository {
    override suspend fun get(modelId: String): ModelSettingsEntity? =
        dao.get(modelId)

    override fun observe(modelId: String): Flow<ModelSettingsEntity?> =
        dao.observe(modelId)

    /**
     * Saving goes through upsert, so it inserts or replaces.
     */
    override suspend fun save(settings: ModelSettingsEntity) =
        dao.upsert(settings)

    override suspend fun delete(modelId: String) =
        dao.delete(modelId)
}
