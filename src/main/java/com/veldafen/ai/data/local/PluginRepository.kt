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

    /** Imports a plugin from a portable JSON pack; null when the pack is malformed. */
    suspend fun import(json: String): Plugin?

    val plugins: Flow<List<Plugin>> get() = observeAll()

    suspend fun upsertSaved(plugin: Plugin) = save(plugin)

    suspend fun delete(plugin: Plugin) = delete(plugin.id)

    /** Imports a pack and stores the plugin it holds; null when the pack is malformed. */
    suspend fun importPlugin(json: String): Plugin? = import(json)?.also { save(it) }
}
