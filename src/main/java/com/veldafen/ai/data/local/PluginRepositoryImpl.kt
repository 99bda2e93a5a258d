/*
 * Merges built-in plugins with plugins kept through the DAO, and converts plugins to and from a
 * tagged JSON format. Built-ins come ahead of stored plugins in the observed list and win lookups
 * by id. Saving a built-in throws, deleting one does nothing, and deleting a stored plugin also
 * records a sync tombstone. Export writes the format tag, which import then requires, and an
 * imported plugin always gets a newly made id.
 */
package com.veldafen.ai.data.local

import app.plugins.BuiltinPlugins
import com.veldafen.ai.domain.model.Plugin
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * DAO-backed implementation of [PluginRepository]. [BuiltinPlugins] are listed
 * ahead of the stored plugins and can neither be modified nor deleted.
 */
class PluginRepositoryImpl(
    private val dao: PluginDao,
    private val syncTombstoneDao: SyncTombstoneDao
) : PluginRepository {

    /**
     * The localized built-ins are fetched again for every DAO emission and put first, so they
     * always lead the list.
     */
    override fun observeAll(): Flow<List<Plugin>> = dao.observeAll().map { entities ->
        BuiltinPlugins.getLocalized() + entities.map { it.toPlugin() }
    }

    /**
     * If a built-in and a stored row share an id, the built-in is returned.
     */
    override suspend fun get(id: String): Plugin? =
        BuiltinPlugins.getLocalized().find { it.id == id } ?: dao.get(id)?.toPlugin()

    override suspend fun save(plugin: Plugin) {
        // Rejects both flagged built-ins and any id in the "builtin." namespace; check throws
        // IllegalStateException with this message.
        check(!plugin.isBuiltin && !plugin.id.startsWith("builtin.")) {
            "Built-in plugins cannot be modified"
        }
        val now = System.currentTimeMillis()
        val existing = dao.get(plugin.id)
        val entity = plugin.toEntity(now)
        // Keep the original creation time when overwriting a stored plugin
        dao.upsert(
            if (existing != null) entity.copy(createdAt = existing.createdAt) else entity
        )
    }

    override suspend fun delete(id: String) {
        // Unlike save, an attempt on a built-in is ignored silently rather than throwing.
        if (id.startsWith("builtin.")) {
            return
        }
        dao.delete(id)
        // The PLUGIN tombstone is written whether or not a row was actually removed.
        syncTombstoneDao.insert(
            SyncTombstoneEntity(
                id,
                TombstoneType.PLUGIN,
                System.currentTimeMillis()
            )
        )
    }

    override suspend fun export(plugin: Plugin): String {
        val json = JSONObject().apply {
            put(FORMAT_KEY, FORMAT_VALUE)
            // The version is written but import never reads it.
            put(VERSION_KEY, 1)
            put("name", plugin.name)
            put("description", plugin.description)
            put("emoji", plugin.emoji)
            put("colorHex", plugin.colorHex)
            put("systemPrompt", plugin.systemPrompt)
            put("parameterDefaults", JSONObject(plugin.parameterDefaults))
            // Null sampling values are left out rather than written as null, and import uses has()
            // to turn an absent key back into null.
            plugin.temperature?.let { put("temperature", it.toDouble()) }
            plugin.topP?.let { put("topP", it.toDouble()) }
            plugin.topK?.let { put("topK", it) }
            plugin.repeatPenalty?.let { put("repeatPenalty", it.toDouble()) }
            put("greeting", plugin.greeting)
            put("suggestedPrompts", JSONArray(plugin.suggestedPrompts))
        }
        // Pretty-printed with an indent of two spaces.
        return json.toString(2)
    }

    /**
     * Any parse exception is caught and gives null, as do the early returns below.
     */
    override suspend fun import(json: String): Plugin? = runCatching {
        val obj = JSONObject(json)
        if (obj.optString(FORMAT_KEY) != FORMAT_VALUE) return null

        // The name is trimmed before the emptiness check, but the system prompt is kept as written
        // and only rejected when blank.
        val name = obj.optString("name").trim().ifEmpty { return null }
        val systemPrompt = obj.optString("systemPrompt").ifBlank { return null }

        // Any id in the JSON is ignored, so an import never replaces an existing plugin.
        val newId = "user.${UUID.randomUUID()}"
        // A key that is present but not numeric gives NaN from optDouble and 0 from optInt, and
        // parameter values are read back as strings.
        Plugin(
            id = newId,
            name = name,
            description = obj.optString("description"),
            emoji = obj.optString("emoji").ifBlank { "✨" },
            colorHex = obj.optString("colorHex").ifBlank { "#6750A4" },
            systemPrompt = systemPrompt,
            parameterDefaults = (obj.optJSONObject("parameterDefaults") ?: JSONObject()).let { po ->
                buildMap { po.keys().forEach { put(it, po.optString(it)) } }
            },
            temperature = if (obj.has("temperature")) obj.optDouble("temperature").toFloat() else null,
            topP = if (obj.has("topP")) obj.optDouble("topP").toFloat() else null,
            topK = if (obj.has("topK")) obj.optInt("topK") else null,
            repeatPenalty = if (obj.has("repeatPenalty")) obj.optDouble("repeatPenalty").toFloat() else null,
            greeting = obj.optString("greeting"),
            suggestedPrompts = (obj.optJSONArray("suggestedPrompts") ?: JSONArray()).let { arr ->
                buildList { for (i in 0 until arr.length()) add(arr.optString(i)) }
            },
            isBuiltin = false
        )
    }.getOrNull()

    /**
     * Shared by export and import, so both sides agree on the tag.
     */
    private companion object {
        const val FORMAT_KEY = "format"
        const val FORMAT_VALUE = "localai-plugin"
        const val VERSION_KEY = "version"
    }
}
