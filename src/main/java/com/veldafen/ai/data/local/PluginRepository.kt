package com.veldafen.ai.data.local

import com.veldafen.ai.domain.model.Plugin
import kotlinx.coroutines.flow.Flow

/**
 * Plugin store.
 */
interface PluginRepository {
    fun observeAll(): Flow<List<Plugin>>

    /**
     * Null when no plugin has this id.
     */
    suspend fun get(id: String): Plugin?

    suspend fun save(plugin: Plugin)

    suspend fun delete(id: String)

    /** Exports [plugin] as a portable JSON pack. */
    suspend fun export(plugin: Plugin): String

    /** Imports a plugin from a portable JSON pack. */
    suspend fun import(json: String): Plugin
}
