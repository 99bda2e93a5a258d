package com.veldafen.ai.data.supabase

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.veldafen.ai.data.local.ChatDatabase
import com.veldafen.ai.data.local.ChatHistoryRepositoryImpl
import com.veldafen.ai.data.local.DocumentAttachmentStore
import com.veldafen.ai.data.local.DocumentTextExtractor
import com.veldafen.ai.data.local.NotebookRepositoryImpl
import com.veldafen.ai.data.local.SavedMessageEntity
import com.veldafen.ai.data.security.EncryptionManagerImpl
import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.domain.model.MessageRole
import com.veldafen.ai.domain.model.SyncStatus
import keystore.FakeAndroidKeyStore
import com.veldafen.ai.testing.StandInSupabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.SupabaseStandIn

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class SyncRepositoryImplTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Every database a Device builds is kept here, so close can shut them all after each test.
     */
    private val databases = mutableListOf<ChatDatabase>()

    /** One simulated device: its own database, key store entry, session and sync repository. */
    private inner class Device {
        val db = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).build().also { databases += it }
        val chats = ChatHistoryRepositoryImpl(db)
        val encryption = EncryptionManagerImpl(context)
        val auth = AuthRepositoryImpl(context, StandInSupabase.client(), encryption)
        val sync by lazy {
            SyncRepositoryImpl(context, auth.supabase, db, auth, encryption,
                NotebookRepositoryImpl(context, db.syncTombstoneDao()), DocumentAttachmentStore(context, DocumentTextExtractor(context)))
        }

        /** Starts sync for the signed-in user and waits for the first run it starts by itself. */
        suspend fun firstSync() {
            // Waits up to 20 s for either an error or an Idle state with a last-sync time. Idle
            // with a null timestamp means no run has completed yet.
            val status = withTimeout(20_000) { sync.syncStatus.first { it is SyncStatus.Error || (it is SyncStatus.Idle && it.lastSyncTimestamp != null) } }
            assertFalse(status.toString(), status is SyncStatus.Error)
            // Taking and releasing the sync mutex waits for any run still holding it, so the test
            // reads settled data.
            sync.syncMutex.withLock { }
        }
    }

    @Before
    fun setUp() {
        FakeAndroidKeyStore.install()
        StandInSupabase.configure(context)
    }

    @After
    fun close() = databases.forEach { it.close() }

    @Test
    fun uploadsOnlyCiphertextThatAFreshDeviceWithTheRecoveryKeyDecrypts() = runBlocking {
        val email = StandInSupabase.newEmail()
        val first = Device()
        StandInSupabase.signUp(first.auth, email, "pw-123456")
        first.chats.createChat("c1", "Secret plans", now = 100, pluginId = null)
        first.chats.addMessage("c1", ChatMessage("m1", MessageRole.USER, "meet at noon", timestamp = 101), now = 101)
        // The saved message goes straight through the DAO rather than the chat repository.
        first.db.savedMessageDao().insert(SavedMessageEntity("s1", "keep this quote", null, 102))
        first.firstSync()

        val rows = SupabaseStandIn.rows("synced_chats") + SupabaseStandIn.rows("synced_messages") + SupabaseStandIn.rows("synced_saved_messages")
        val mine = rows.filter { it["user_id"]!!.jsonPrimitive.content == first.auth.currentUser.value!!.id }
        // One chat, one message and one saved message give three rows.
        assertEquals(3, mine.size)
        mine.forEach { row ->
            assertTrue(row.keys.toString(), row.keys.all { it in setOf("id", "chat_id", "user_id", "encrypted_data", "created_at", "updated_at", "saved_at", "is_deleted") })
            listOf("Secret", "noon", "quote").forEach { assertFalse(row.toString().contains(it)) }
        }
        val recoveryKey = first.encryption.exportRecoveryKey()

        // A new phone: no local data, no stored key, no sync state.
        first.encryption.clearKey()
        // Reinstalling the fake keystore drops the master key, and clearing the cloud sync prefs
        // drops sync state.
        FakeAndroidKeyStore.install()
        context.getSharedPreferences("localai_cloud_sync_prefs", Context.MODE_PRIVATE).edit().clear().commit()
        val second = Device()
        second.auth.signInWithEmail(email, "pw-123456").getOrThrow()
        // The recovery key is imported before firstSync creates the sync repository, so the first
        // run can decrypt what it downloads.
        second.encryption.importRecoveryKey(recoveryKey).getOrThrow()
        second.firstSync()

        assertEquals("Secret plans", second.chats.getAllChats().first().single().title)
        assertEquals(listOf("meet at noon"), second.chats.getMessages("c1").map { it.content })
        assertEquals("keep this quote", second.db.savedMessageDao().getAll().first().single().content)
    }

    @Test
    fun deletedChatsTombstoneRemovesItRemotely() = runBlocking {
        val device = Device()
        StandInSupabase.signUp(device.auth, StandInSupabase.newEmail(), "pw-123456")
        device.chats.createChat("gone", "To delete", now = 100, pluginId = null)
        device.chats.addMessage("gone", ChatMessage("g1", MessageRole.USER, "hi", timestamp = 101), now = 101)
        device.chats.createChat("kept", "To keep", now = 100, pluginId = null)
        device.firstSync()
        val userId = device.auth.currentUser.value!!.id
        fun remote(table: String) = SupabaseStandIn.rows(table).filter { it["user_id"]!!.jsonPrimitive.content == userId }.map { it["id"]!!.jsonPrimitive.content }
        assertEquals(setOf("gone", "kept"), remote("synced_chats").toSet())

        // The forced sync must remove the deleted chat and its messages remotely, then leave no
        // tombstone behind locally.
        device.chats.deleteChats(listOf("gone"))
        device.sync.triggerSync(force = true).getOrThrow()

        assertEquals(listOf("kept"), remote("synced_chats"))
        assertEquals(emptyList<String>(), remote("synced_messages"))
        assertTrue(device.db.syncTombstoneDao().getAll().isEmpty())
    }

    @Test
    fun syncNeedsASignedInUserAndSyncEnabled() = runBlocking {
        val device = Device()
        // Before sign-in, the trigger fails with a must-be-signed-in message. After sign-in,
        // disabling sync gives its own message.
        assertTrue(device.sync.triggerSync(force = true).exceptionOrNull()!!.message!!.startsWith("Must be signed in"))
        StandInSupabase.signUp(device.auth, StandInSupabase.newEmail(), "pw-123456")
        device.sync.setSyncEnabled(false)
        assertEquals("Cloud sync is disabled.", device.sync.triggerSync(force = true).exceptionOrNull()!!.message)
    }
}
