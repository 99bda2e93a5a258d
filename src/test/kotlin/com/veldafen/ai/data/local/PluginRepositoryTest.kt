package com.veldafen.ai.data.local

import com.veldafen.ai.domain.model.Plugin
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A plain Application while LocalAiApplication is on the pending list.
@Config(application = android.app.Application::class)
class PluginRepositoryTest {

    private class MapPluginDao : PluginDao {
        val rows = MutableStateFlow<Map<String, PluginEntity>>(emptyMap())
        override fun observeAll(): Flow<List<PluginEntity>> = rows.map { it.values.sortedBy { p -> p.name.lowercase() } }
        override suspend fun get(id: String) = rows.value[id]
        override suspend fun upsert(plugin: PluginEntity) { rows.value = rows.value + (plugin.id to plugin) }
        override suspend fun upsertAll(plugins: List<PluginEntity>) = plugins.forEach { upsert(it) }
        override suspend fun delete(id: String) { rows.value = rows.value - id }
        override suspend fun deleteAll() { rows.value = emptyMap() }
    }

    private class ListTombstoneDao : SyncTombstoneDao {
        val rows = mutableListOf<SyncTombstoneEntity>()
        override suspend fun insert(tombstone: SyncTombstoneEntity) { rows += tombstone }
        override suspend fun insertAll(tombstones: List<SyncTombstoneEntity>) { rows += tombstones }
        override suspend fun getAll() = rows.toList()
        override suspend fun getByType(type: TombstoneType) = rows.filter { it.type == type }
        override suspend fun deleteById(id: String) { rows.removeAll { it.id == id } }
        override suspend fun delete(ids: Collection<String>) { rows.removeAll { it.id in ids } }
        override suspend fun clear() = rows.clear()
    }

    private val dao = MapPluginDao()
    private val tombstones = ListTombstoneDao()
    private val repo: PluginRepository = PluginRepositoryImpl(dao, tombstones)

    private val custom = Plugin(
        id = "user.1", name = "Chef", description = "Cooks", emoji = "🍳", colorHex = "#112233",
        systemPrompt = "You cook {{dish}}.", parameterDefaults = mapOf("dish" to "pasta"),
        temperature = 0.5f, topK = 20, greeting = "Hungry?", suggestedPrompts = listOf("Soup", "Cake"),
    )

    @Test
    fun builtInsAreListedFirstThenSavedPlugins() = runBlocking {
        repo.upsertSaved(custom)
        val all = repo.plugins.first()
        val builtIns = all.takeWhile { it.isBuiltin }
        assertEquals(8, builtIns.size)
        assertTrue(builtIns.all { it.id.startsWith("builtin.") && it.systemPrompt.isNotBlank() })
        assertEquals(listOf("user.1"), all.drop(8).map { it.id })
        assertEquals("builtin.coding", repo.get("builtin.coding")?.id)
    }

    @Test
    fun createEditDeleteKeepCreationTimeAndLeaveATombstone() = runBlocking {
        repo.upsertSaved(custom)
        val createdAt = dao.rows.value.getValue("user.1").createdAt
        Thread.sleep(5)
        repo.upsertSaved(custom.copy(name = "Head Chef"))
        assertEquals("Head Chef", repo.get("user.1")?.name)
        assertEquals(createdAt, dao.rows.value.getValue("user.1").createdAt)

        repo.delete(repo.get("user.1")!!)
        assertNull(repo.get("user.1"))
        assertEquals(listOf("user.1" to TombstoneType.PLUGIN), tombstones.rows.map { it.id to it.type })
    }

    @Test
    fun builtInsCannotBeSavedOrDeleted() = runBlocking {
        val builtIn = repo.get("builtin.general")!!
        assertTrue(runCatching { repo.upsertSaved(builtIn.copy(name = "Mine")) }.exceptionOrNull() is IllegalStateException)
        repo.delete(builtIn)
        assertEquals("builtin.general", repo.get("builtin.general")?.id)
        assertTrue(tombstones.rows.isEmpty())
        assertTrue(dao.rows.value.isEmpty())
    }

    @Test
    fun exportedJsonImportsAsANewStoredPlugin() = runBlocking {
        val imported = repo.importPlugin(repo.export(custom))!!
        assertTrue(imported.id.startsWith("user.") && imported.id != custom.id)
        assertEquals(custom.copy(id = imported.id), imported)
        assertEquals(imported, repo.get(imported.id))
    }

    @Test
    fun malformedImportsGiveNullAndStoreNothing() = runBlocking {
        val valid = org.json.JSONObject(repo.export(custom))
        val packs = listOf(
            "not json",
            org.json.JSONObject(valid.toString()).put("format", "other").toString(),
            org.json.JSONObject(valid.toString()).put("name", "  ").toString(),
            org.json.JSONObject(valid.toString()).put("systemPrompt", "").toString(),
        )
        packs.forEach { assertNull(it, repo.importPlugin(it)) }
        assertTrue(dao.rows.value.isEmpty())
    }
}
