/*
 * Checks ChatHistoryRepositoryImpl, the domain-level layer that turns ChatMessage and MessageRole
 * values into stored rows and reads back ChatSession summaries. Each test wraps a fresh in-memory
 * ChatDatabase. Its calls run in sequence inside runBlocking, and it then checks timestamps,
 * previews, per-chat isolation and the sync tombstones that deleteChats writes.
 */
package com.veldafen.ai.data.local

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.domain.model.MessageRole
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
class ChatHistoryRepositoryImplTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val db = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).build()
    /**
     * The repository is built straight on the database, so tests can also query a DAO directly, as
     * the tombstone check does.
     */
    private val repo: ChatHistoryRepository = ChatHistoryRepositoryImpl(db)

    @After
    fun close() = db.close()

    /**
     * Every message carries the thinking text 't-' plus its id, so the stored value can be checked
     * after a round trip.
     */
    private fun msg(id: String, role: MessageRole, text: String, at: Long) =
        ChatMessage(id = id, role = role, content = text, timestamp = at, thinkingContent = "t-$id")

    @Test
    fun newChatIsRenamedPinnedAndListedWithItsPreview() = runBlocking {
        repo.createChat("c1", "New chat", now = 100, pluginId = "coder")
        // The message's own timestamp is 1, but the assertion below expects 101, the now value
        // passed here.
        repo.addMessage("c1", msg("u1", MessageRole.USER, "first\nline", 1), now = 101)
        repo.updateTitle("c1", "Renamed")
        repo.setPinned("c1", true)
        repo.setChatVoice("c1", true)

        val chat = repo.getAllChats().first().single()
        // Expected session: the renamed title, both time fields still 100 even though a message
        // was added at 101, pinned, one message, and a preview in which the newline became a
        // space. It also carries the plugin id and has the voice flag set to true.
        assertEquals(ChatSession("c1", "Renamed", 100, 100, true, 1, "first line", "coder", true), chat)
        val stored = repo.getMessages("c1").single()
        assertEquals(MessageRole.USER, stored.role)
        assertEquals(101L, stored.timestamp)
        assertEquals("t-u1", stored.thinkingContent)
    }

    @Test
    fun replacingMessagesTouchesOnlyThatChat() = runBlocking {
        repo.createChat("a", "A", now = 1, pluginId = null)
        repo.createChat("b", "B", now = 1, pluginId = null)
        repo.addMessage("a", msg("a1", MessageRole.USER, "old", 1), now = 1)
        repo.addMessage("b", msg("b1", MessageRole.USER, "keep", 1), now = 1)

        // Replacing drops a1, stores a2 and a3 with their roles, and sets a's updatedAt to the
        // given now of 50, while chat 'b' keeps its message and its time of 1.
        repo.replaceMessages("a", listOf(msg("a2", MessageRole.USER, "q", 5), msg("a3", MessageRole.ASSISTANT, "r", 6)), now = 50)

        assertEquals(listOf("a2", "a3"), repo.getMessages("a").map { it.id })
        assertEquals(MessageRole.ASSISTANT, repo.getMessages("a")[1].role)
        assertEquals(listOf("b1"), repo.getMessages("b").map { it.id })
        assertEquals(50L, repo.getChat("a")!!.updatedAt)
        assertEquals(1L, repo.getChat("b")!!.updatedAt)

        // An empty replacement leaves 'b' with no messages, yet its updatedAt stays at 1 instead
        // of becoming 60.
        repo.replaceMessages("b", emptyList(), now = 60)
        assertEquals(0, repo.getMessageCount("b"))
        assertEquals(1L, repo.getChat("b")!!.updatedAt)
    }

    @Test
    fun deletedChatsLoseTheirMessagesAndLeaveTombstones() = runBlocking {
        repo.createChat("a", "A", now = 1, pluginId = null)
        repo.createChat("b", "B", now = 1, pluginId = null)
        // The copy gives this message a document path, so the referenced-path query has an entry
        // before the delete.
        repo.addMessage("a", msg("a1", MessageRole.USER, "x", 1).copy(documentPath = "/doc.pdf"), now = 1)
        assertEquals(setOf("/doc.pdf"), repo.getReferencedDocumentPaths())

        // Deleting both chats takes a's message with them, so its path stops being referenced; the
        // call with an empty list must then complete without adding anything.
        repo.deleteChats(listOf("a", "b"))
        repo.deleteChats(emptyList())

        assertNull(repo.getChat("a"))
        assertEquals(0, repo.getMessageCount("a"))
        assertTrue(repo.getReferencedDocumentPaths().isEmpty())
        // There is one CHAT tombstone per deleted id, including 'b', which never had messages.
        val tombstones = db.syncTombstoneDao().getAll()
        assertEquals(setOf("a", "b"), tombstones.map { it.id }.toSet())
        assertTrue(tombstones.all { it.type == TombstoneType.CHAT })
    }
}
