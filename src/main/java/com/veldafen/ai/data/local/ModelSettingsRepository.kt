/*
 * Gives callers settings access by model id without exposing the DAO.
 */
package com.veldafen.ai.data.local

import kotlinx.coroutines.flow.Flow

interface ModelSettingsRepository {
    suspend fun get(modelId: String): ModelSettingsEntity?
    fun observe(modelId: String): Flow<ModelSettingsEntity?>
    suspend fun save(settings: ModelSettingsEntity)
    suspend fun delete(modelId: String)

    /**
     * subscribe returns observe's Flow unchanged.
     */
    fun subscribe(modelId: String): Flow<ModelSettingsEntity?> = observe(modelId)
}
