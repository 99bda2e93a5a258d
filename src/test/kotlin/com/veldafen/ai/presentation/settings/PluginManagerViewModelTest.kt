package com.veldafen.ai.presentation.settings

import android.content.Context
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

    @Test
    fun pluginsAreCreatedEditedExportedImportedAndDeleted() {
        FakeAndroidKeyStore.install()
        StandInSupabase.configure(context)
        val encryption = EncryptionManagerImpl(context)
        val auth = AuthRepositoryImpl(context, StandInSupabase.client(), encryption)
        val notebooks = NotebookRepositoryImpl(context, db.syncTombstoneDao())
        val sync = SyncRepositoryImpl(context, auth.supabase, db, auth, encryption, notebooks,
            DocumentAttachmentStore(context, DocumentTextExtractor(context)))
        val vm = PluginManagerViewModel(PluginRepositoryImpl(db.pluginDao(), db.syncTombstoneDao()), sync)
        // The screen collects the list; WhileSubscribed starts it only then.
        val watcher = CoroutineScope(Dispatchers.Unconfined).launch { vm.plugins.collect {} }
        fun saved() = vm.plugins.value.filterNot { it.isBuiltin }

        val chef = Plugin(id = "user.chef", name = "Chef", description = "Cooks", emoji = "🍳",
            colorHex = "#112233", systemPrompt = "You cook.")
        vm.createPlugin(chef)
        awaitMain("created") { saved().map { it.name } == listOf("Chef") }
        vm.updatePlugin(chef.copy(name = "Head Chef"))
        awaitMain("edited") { saved().map { it.name } == listOf("Head Chef") }

        val json = runBlocking { vm.exportPlugin(saved().single()) }
        vm.deletePlugin(saved().single())
        awaitMain("deleted") { saved().isEmpty() }
        // A built-in plugin stays.
        val builtIns = vm.plugins.value.size
        vm.deletePlugin(vm.plugins.value.first())
        vm.importPlugin("{not json")
        vm.importPlugin(json)
        awaitMain("imported") { saved().map { it.name } == listOf("Head Chef") }
        assertEquals(builtIns + 1, vm.plugins.value.size)
        assertEquals("You cook.", saved().single().systemPrompt)
        watcher.cancel()
    }
}

