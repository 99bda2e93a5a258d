/*
 * Exercises DataControlsViewModel end to end over an in-memory Room database, seeded with one
 * chat, two messages, one saved message and a 1000-byte image under filesDir/chat_images. The view
 * model is built by dataControlsViewModel with the same database passed in, so its figures,
 * deletions and export all read rows the test inserted. Every event it emits is gathered into one
 * list, and each step waits for that list to grow by one before checking. The steps depend on one
 * another: figures load first, then saved messages are deleted, then the export runs and must no
 * longer see them, and finally a factory reset empties everything.
 */
package com.veldafen.ai.presentation.settings

import android.content.Context
import android.net.Uri
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.settings.ChatBackupExport
import app.settings.ToastMessage
import com.veldafen.ai.R
import com.veldafen.ai.data.local.ChatDatabase
import com.veldafen.ai.data.local.ChatEntity
import com.veldafen.ai.data.local.MessageEntity
import com.veldafen.ai.data.local.SavedMessageEntity
import com.veldafen.ai.data.local.TombstoneType
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class DataControlsViewModelTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The test calls the DAOs directly through runBlocking on the test thread, which Room refuses
     * unless main-thread queries are allowed.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).allowMainThreadQueries().build()

    /**
     * JUnit makes a new instance for each test, so each test gets its own fresh database, and this
     * closes it.
     */
    @After
    fun close() = db.close()

    @Test
    fun figuresDeleteByCategoryExportAndFactoryReset() {
        runBlocking {
            db.chatDao().upsert(ChatEntity("c1", "Soup", 1L, 2L))
            db.messageDao().insert(MessageEntity(id = "m1", chatId = "c1", role = "user", content = "How?", createdAt = 3L))
            db.messageDao().insert(MessageEntity(id = "m2", chatId = "c1", role = "assistant", content = "Boil.", createdAt = 4L))
            db.savedMessageDao().insert(SavedMessageEntity("s1", "Boil.", null, 5L))
        }
        // The attachment size in the figures is expected to be exactly these 1000 bytes, so no
        // other file may sit under chat_images.
        File(context.filesDir, "chat_images").apply { mkdirs() }.resolve("a.jpg").writeBytes(ByteArray(1000))
        val vm = dataControlsViewModel(context, db)
        val events = mutableListOf<Any>()
        // Unconfined starts collecting at once on the calling thread. Because it is started before
        // any action, each event reaches the list as soon as it is emitted.
        CoroutineScope(Dispatchers.Unconfined).launch { vm.events.collect { events += it } }

        // Figures load asynchronously on viewModelScope. Reading them before isLoading turns false
        // would give the initial values.
        awaitMain("figures") { !vm.metrics.value.isLoading }
        val figures = vm.metrics.value
        assertEquals(listOf(1, 2, 1), listOf(figures.chatsCount, figures.messagesCount, figures.savedMessagesCount))
        assertEquals(1000L, figures.attachmentsSizeBytes)

        vm.deleteSavedMessages()
        awaitMain("saved deleted") { events.size == 1 }
        // Deleting saved messages records exactly one tombstone for s1, typed SAVED_MESSAGE,
        // presumably so sync can remove it elsewhere.
        assertEquals(listOf("s1" to TombstoneType.SAVED_MESSAGE), runBlocking { db.syncTombstoneDao().getAll() }.map { it.id to it.type })

        val uri = Uri.fromFile(File(context.cacheDir, "backup.json"))
        val out = ByteArrayOutputStream()
        // Robolectric's content resolver returns this in-memory stream for the uri, so the
        // export's bytes land in out and no real file is written.
        shadowOf(context.contentResolver).registerOutputStream(uri, out)
        vm.exportChatHistory(uri)
        awaitMain("exported") { events.size == 2 }
        val backup = Json.decodeFromString(ChatBackupExport.serializer(), out.toString(Charsets.UTF_8))
        assertEquals(1, backup.totalChats)
        assertEquals(listOf("How?", "Boil."), backup.chats.single().messages.map { it.content })
        // The saved message was deleted two steps earlier, so the backup carries none.
        assertTrue(backup.savedMessages.isEmpty())

        vm.factoryReset()
        // The third event can arrive before the figures reload, so the wait covers both.
        awaitMain("reset") { events.size == 3 && vm.metrics.value.chatsCount == 0 }
        assertEquals(ToastMessage(R.string.data_controls_deleted_chats_toast), events.last())
        assertTrue(runBlocking { db.chatDao().getAllChats().first() + db.messageDao().getMessages("c1") }.isEmpty())
        // The attachment size is checked in a separate wait from the counts, because it can update
        // after the chat count does.
        awaitMain("figures after reset") { vm.metrics.value.attachmentsSizeBytes == 0L }
    }
}
