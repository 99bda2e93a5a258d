/*
 * Exercises ChatDatabase's chat, message and saved-message DAOs against an in-memory Room
 * database, plus the file-backed singleton from getInstance. Each test first seeds rows with
 * upsertAll, insert or insertAll. It then reads them back, either by taking the first emission of
 * a Flow query or through suspend queries. The assertions pin down sort order, counts, preview
 * text, cascading deletes and replace-on-conflict behaviour. Nothing is shared between tests,
 * because each instance of the class builds its own database and the @After hook closes it.
 */
package com.veldafen.ai.data.local

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class ChatDatabaseTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * JUnit creates a new instance of the class for every test method, so each test starts with an
     * empty in-memory database and writes nothing to disk.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).build()

    @After
    fun close() = db.close()

    /**
     * Builds a user-role message in which only imagePath is optional, so a test can add an
     * attachment-only message with empty content.
     */
    private fun message(id: String, chatId: String, content: String, at: Long, imagePath: String? = null) =
        MessageEntity(id = id, chatId = chatId, role = "user", content = content, imagePath = imagePath, createdAt = at)

    @Test
    fun chatsListPinnedFirstWithCountAndNewestMessagePreview() = runBlocking {
        val chats = db.chatDao()
        val messages = db.messageDao()
        // Three chats are seeded, and 'empty' never gets a message, so it shows in getAllChats but
        // not in the preview list.
        chats.upsertAll(listOf(ChatEntity("a", "A", 1, 10), ChatEntity("b", "B", 2, 20), ChatEntity("empty", "E", 3, 30)))
        chats.setPinned("a", true)
        messages.insertAll(listOf(message("m1", "a", "hello", 1), message("m2", "a", "", 2, imagePath = "/x.png")))
        messages.insert(message("m3", "b", "bye", 5))

        // The preview query leaves out chats without messages. Pinned 'a' comes before 'b' and has
        // a count of 2. Its newest message, m2, has empty content and an image path, so its
        // preview is expected to read 'Image' rather than an empty string.
        val previews = chats.getAllChatsWithPreview().first()
        assertEquals(listOf("a", "b"), previews.map { it.id })
        assertEquals(2, previews[0].messageCount)
        assertEquals("Image", previews[0].lastMessageContent)
        // getAllChats keeps the empty chat, lists pinned 'a' first, and then puts 'empty' ahead of
        // 'b', the reverse of the order in which they were seeded.
        assertEquals(listOf("a", "empty", "b"), chats.getAllChats().first().map { it.id })
        // The messages come back as m1 then m2, matching their createdAt values of 1 and 2.
        assertEquals(listOf("m1", "m2"), messages.getMessages("a").map { it.id })
        // The count covers every chat: two messages in 'a' plus one in 'b'.
        assertEquals(3, messages.getMessageCount())
    }

    @Test
    fun deletingChatsCascadesToTheirMessagesAndEmptyChatsCanBeSwept() = runBlocking {
        val chats = db.chatDao()
        val messages = db.messageDao()
        chats.upsertAll(listOf(ChatEntity("a", "A", 1, 1), ChatEntity("b", "B", 1, 1), ChatEntity("c", "C", 1, 1)))
        messages.insertAll(listOf(message("m1", "a", "x", 1), message("m2", "b", "y", 1)))

        // Deleting chat 'a' must also remove its message m1 while m2 in 'b' stays, and
        // getMessagesByIds returns only the ids it finds.
        chats.delete(listOf("a"))
        assertNull(chats.getChat("a"))
        assertEquals(0, messages.countByChatId("a"))
        assertTrue(messages.getMessagesByIds(listOf("m1", "m2")).map { it.id } == listOf("m2"))

        // Of the remaining chats 'b' and 'c', only 'b' has a message, so sweeping empty chats
        // leaves just 'b'.
        chats.deleteEmptyChats()
        assertEquals(listOf("b"), chats.getAllChats().first().map { it.id })
    }

    @Test
    fun attachmentPathsAreClearedAndDocumentPathsListedOnce() = runBlocking {
        db.chatDao().upsert(ChatEntity("a", "A", 1, 1))
        val messages = db.messageDao()
        messages.insertAll(
            listOf(
                MessageEntity("m1", "a", "user", "x", documentPath = "/d.pdf", createdAt = 1),
                MessageEntity("m2", "a", "user", "y", imagePath = "/i.png", documentPath = "/d.pdf", createdAt = 2),
            )
        )
        // Both messages point at the same document path, and it must be listed only once; the
        // image path is not part of this list.
        assertEquals(listOf("/d.pdf"), messages.getAllDocumentPaths())

        // After clearing, no message keeps an image or document path, so the document-path list
        // becomes empty as well.
        messages.clearAttachmentPaths()
        assertTrue(messages.getMessages("a").all { it.imagePath == null && it.documentPath == null })
        assertTrue(messages.getAllDocumentPaths().isEmpty())
    }

    @Test
    fun savedMessagesAreStoredCheckedAndRemoved() = runBlocking {
        val saved = db.savedMessageDao()
        // Saving the same message id again replaces the row instead of adding one, so getAll holds
        // only the later content, the null thinking text and savedAt 6.
        saved.insert(SavedMessageEntity("m1", "answer", "thoughts", savedAt = 5))
        saved.insert(SavedMessageEntity("m1", "answer 2", null, savedAt = 6))

        assertTrue(saved.exists("m1"))
        assertEquals(listOf(SavedMessageEntity("m1", "answer 2", null, 6)), saved.getAll().first())
        saved.delete("m1")
        assertFalse(saved.exists("m1"))
    }

    @Test
    fun getInstanceKeepsOneDatabaseInTheChatHistoryFile() = runBlocking {
        // The app started by another test class keeps its singleton in that test's data folder.
        ChatDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val instance = ChatDatabase.getInstance(context)
        assertSame(instance, ChatDatabase.getInstance(context))
        // Room opens the database lazily, so a write is needed before chat_history.db exists in
        // the app's database folder.
        instance.chatDao().upsert(ChatEntity("a", "A", 1, 1))
        assertTrue(context.getDatabasePath("chat_history.db").isFile)
        // The @After hook closes only the in-memory database, so the singleton is closed here.
        instance.close()
    }
}
