/*
 * Checks PluginRepositoryImpl over an in-memory ChatDatabase. The repository puts a fixed set of
 * built-in plugins in front of the stored ones. It saves, edits and deletes user plugins, writing
 * a sync tombstone on delete, and refuses to save or remove built-ins. Export and import
 * round-trip a plugin through JSON. The plugin DAO and tombstone DAO are kept as fields so tests
 * can inspect the stored rows next to the repository's merged view.
 */
package com.veldafen.ai.data.local

import com.veldafen.ai.domain.model.Plugin
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class PluginRepositoryTest {

    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), ChatDatabase::class.java).build()
    private val dao = db.pluginDao()
    private val tombstones = db.syncTombstoneDao()
    private val repo: PluginRepository = PluginRepositoryImpl(dao, tombstones)

    @After
    fun close() = db.close()

    /**
     * A user plugin with every optional field set, so the export and import round trip compares
     * each of them.
     */
    private val custom = Plugin(
        id = "user.1", name = "Chef", description = "Cooks", emoji = "🍳", colorHex = "#112233",
        systemPrompt = "You cook {{dish}}.", parameterDefaults = mapOf("dish" to "pasta"),
        temperature = 0.5f, topK = 20, greeting = "Hungry?", suggestedPrompts = listOf("Soup", "Cake"),
    )

    @Test
    fun builtInsAreListedFirstThenSavedPlugins() = runBlocking {
        repo.upsertSaved(custom)
        val all = repo.plugins.first()
        // takeWhile stops at the first plugin that is not built in, so the count of 8 also shows
        // that every built-in comes before the saved one.
        val builtIns = all.takeWhile { it.isBuiltin }
        assertEquals(8, builtIns.size)
        assertTrue(builtIns.all { it.id.startsWith("builtin.") && it.systemPrompt.isNotBlank() })
        assertEquals(listOf("user.1"), all.drop(8).map { it.id })
        // get also finds built-ins, although the last test shows they are not rows in the DAO.
        assertEquals("builtin.coding", repo.get("builtin.coding")?.id)
    }

    @Test
    fun createEditDeleteKeepCreationTimeAndLeaveATombstone() = runBlocking {
        repo.upsertSaved(custom)
        val createdAt = dao.get("user.1")!!.createdAt
        // The pause ensures a fresh timestamp would differ, so the equality check below shows the
        // edit kept the original createdAt.
        Thread.sleep(5)
        repo.upsertSaved(custom.copy(name = "Head Chef"))
        assertEquals("Head Chef", repo.get("user.1")?.name)
        assertEquals(createdAt, dao.get("user.1")!!.createdAt)

        // Deleting a saved plugin leaves exactly one PLUGIN tombstone carrying its id.
        repo.delete(repo.get("user.1")!!)
        assertNull(repo.get("user.1"))
        assertEquals(listOf("user.1" to TombstoneType.PLUGIN), tombstones.getAll().map { it.id to it.type })
    }

    @Test
    fun builtInsCannotBeSavedOrDeleted() = runBlocking {
        val builtIn = repo.get("builtin.general")!!
        // Saving a built-in throws IllegalStateException. Deleting one raises no error and changes
        // nothing: it is still returned, and no tombstone or stored row appears.
        assertTrue(runCatching { repo.upsertSaved(builtIn.copy(name = "Mine")) }.exceptionOrNull() is IllegalStateException)
        repo.delete(builtIn)
        assertEquals("builtin.general", repo.get("builtin.general")?.id)
        assertTrue(tombstones.getAll().isEmpty())
        assertTrue(dao.observeAll().first().isEmpty())
    }

    @Test
    fun exportedJsonImportsAsANewStoredPlugin() = runBlocking {
        // The imported plugin gets a new id starting with 'user.' and is stored; every other field
        // equals the exported plugin.
        val imported = repo.importPlugin(repo.export(custom))!!
        assertTrue(imported.id.startsWith("user.") && imported.id != custom.id)
        assertEquals(custom.copy(id = imported.id), imported)
        assertEquals(imported, repo.get(imported.id))
    }

    @Test
    fun malformedImportsGiveNullAndStoreNothing() = runBlocking {
        val valid = org.json.JSONObject(repo.export(custom))
        // Each pack breaks one rule: it is not JSON, has a different format value, has a blank
        // name, or has an empty system prompt.
        val packs = listOf(
            "not json",
            org.json.JSONObject(valid.toString()).put("format", "other").toString(),
            org.json.JSONObject(valid.toString()).put("name", "  ").toString(),
            org.json.JSONObject(valid.toString()).put("systemPrompt", "").toString(),
        )
        // The pack text is the assertion message, so a failure shows which pack was accepted.
        packs.forEach { assertNull(it, repo.importPlugin(it)) }
        assertTrue(dao.observeAll().first().isEmpty())
    }
}
