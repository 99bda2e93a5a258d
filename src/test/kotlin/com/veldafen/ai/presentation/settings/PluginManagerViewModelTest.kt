/*
 * Covers PluginManagerViewModel in two ways: through the composed PluginManagerScreen, and through
 * direct calls to the view model. viewModel wires the plugin repository and a SyncRepositoryImpl
 * over the in-memory database, in the order that encryption and auth need. The screen test
 * replaces the activity result registry so that every file picker answers with the same cache
 * file. An export therefore writes the very file the following import reads back. The second test
 * keeps a collector on the plugin list while it creates, edits, exports, deletes and re-imports a
 * user plugin.
 */
package com.veldafen.ai.presentation.settings

import android.content.Context
import android.net.Uri
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.core.app.ActivityOptionsCompat
import app.settings.PluginManagerScreen
import app.settings.click
import app.settings.shown
import com.veldafen.ai.R
import app.settings.showScreen
import app.settings.tap
import java.io.File
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.veldafen.ai.data.local.ChatDatabase
import com.veldafen.ai.data.local.DocumentAttachmentStore
import com.veldafen.ai.data.local.DocumentTextExtractor
import com.veldafen.ai.data.local.NotebookRepositoryImpl
import com.veldafen.ai.data.local.PluginRepositoryImpl
import com.veldafen.ai.data.security.EncryptionManagerImpl
import com.veldafen.ai.data.supabase.AuthRepositoryImpl
import com.veldafen.ai.data.supabase.SyncRepositoryImpl
import com.veldafen.ai.domain.model.Plugin
import keystore.FakeAndroidKeyStore
import com.veldafen.ai.testing.StandInSupabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class PluginManagerViewModelTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val db = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).allowMainThreadQueries().build()

    @After
    fun close() = db.close()

    /**
     * Each call installs the key store and configures Supabase again before building encryption
     * and auth, because both depend on that setup.
     */
    private fun viewModel(): PluginManagerViewModel {
        FakeAndroidKeyStore.install()
        StandInSupabase.configure(context)
        val encryption = EncryptionManagerImpl(context)
        val auth = AuthRepositoryImpl(context, StandInSupabase.client(), encryption)
        val notebooks = NotebookRepositoryImpl(context, db.syncTombstoneDao())
        // Sync reuses auth's Supabase client, the shared encryption manager and the notebook
        // repository, so all of them see the same session and keys.
        val sync = SyncRepositoryImpl(context, auth.supabase, db, auth, encryption, notebooks,
            DocumentAttachmentStore(context, DocumentTextExtractor(context)))
        return PluginManagerViewModel(PluginRepositoryImpl(db.pluginDao(), db.syncTombstoneDao()), sync)
    }

    /** J9: the plugins screen writes a plugin's pack to the file the user creates and imports a picked pack as a copy. */
    @Test
    fun thePluginsScreenExportsAPluginToAFileAndImportsItBack() {
        val vm = viewModel()
        // The file is deleted first, so the length check below can only pass on bytes written
        // during this run.
        val file = File(context.cacheDir, "plugin.json").apply { delete() }
        // This registry answers every launch at once with the uri of the same file. The
        // create-document picker used for export and the open-document picker used for import
        // therefore both resolve to it.
        val files = object : ActivityResultRegistryOwner {
            override val activityResultRegistry = object : ActivityResultRegistry() {
                override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                    // dispatchResult delivers the uri straight to the screen's callback for this
                    // request code, with no activity started.
                    dispatchResult(requestCode, Uri.fromFile(file))
                }
            }
        }
        val activity = showScreen {
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides files) {
                PluginManagerScreen(onBack = {}, onSavePlugin = {}, pluginViewModel = vm)
            }
        }
        // Laid out (Robolectric draws no frames), so the list's cards are composed.
        awaitMain("listed") { shown(activity).contains(context.getString(R.string.plugin_name_general)) }
        // At this point the list holds only built-in plugins, so the plugin exported here is a
        // built-in one.
        activity.tap("Options")
        click(activity, "Export")
        awaitMain("exported") { file.length() > 0 }
        activity.tap("Import")
        // An import shows up as a plugin that is not built in, so the wait ends once that copy
        // exists.
        awaitMain("imported") { vm.plugins.value.any { !it.isBuiltin } }
        // The imported copy carries the same system prompt as the first built-in plugin, which
        // shows the pack round-tripped through the file.
        assertEquals(vm.plugins.value.first { it.isBuiltin }.systemPrompt, vm.plugins.value.single { !it.isBuiltin }.systemPrompt)
    }

    @Test
    fun pluginsAreCreatedEditedExportedImportedAndDeleted() {
        val vm = viewModel()
        // The screen collects the list; WhileSubscribed starts it only then.
        val watcher = CoroutineScope(Dispatchers.Unconfined).launch { vm.plugins.collect {} }
        // saved lists only the user's plugins, leaving the built-ins out.
        fun saved() = vm.plugins.value.filterNot { it.isBuiltin }

        val chef = Plugin(id = "user.chef", name = "Chef", description = "Cooks", emoji = "🍳",
            colorHex = "#112233", systemPrompt = "You cook.")
        vm.createPlugin(chef)
        awaitMain("created") { saved().map { it.name } == listOf("Chef") }
        // The update is keyed by id, so the one saved row is renamed instead of a second row being
        // added.
        vm.updatePlugin(chef.copy(name = "Head Chef"))
        awaitMain("edited") { saved().map { it.name } == listOf("Head Chef") }

        // exportPlugin is a suspend call returning the pack as a JSON string, which is fed back to
        // importPlugin below.
        val json = runBlocking { vm.exportPlugin(saved().single()) }
        vm.deletePlugin(saved().single())
        awaitMain("deleted") { saved().isEmpty() }
        // A built-in plugin stays.
        val builtIns = vm.plugins.value.size
        // With no user plugins left, the first plugin here is a built-in one.
        vm.deletePlugin(vm.plugins.value.first())
        // Malformed JSON must add nothing. The count check below shows that neither this import
        // nor the built-in delete changed the list.
        vm.importPlugin("{not json")
        vm.importPlugin(json)
        awaitMain("imported") { saved().map { it.name } == listOf("Head Chef") }
        // Built-ins plus one: the built-in plugin survived the delete, and only the valid pack was
        // imported.
        assertEquals(builtIns + 1, vm.plugins.value.size)
        assertEquals("You cook.", saved().single().systemPrompt)
        // Cancelling the collector lets WhileSubscribed stop the upstream list.
        watcher.cancel()
    }
}

