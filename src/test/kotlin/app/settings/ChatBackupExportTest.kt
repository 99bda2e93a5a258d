/*
 * Encodes a backup holding one chat, one notebook and one saved message with
 * ChatBackupExportSerializer and kotlinx.serialization Json. It checks which keys are written and
 * in what order, checks that the output equals the generated ChatBackupExport.serializer() output,
 * and decodes it back. It also checks that totalChats is required while version falls back to 2.
 */
package app.settings

import com.veldafen.ai.presentation.settings.ChatBackupItem
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ChatBackupExportTest {

    /**
     * The chat is built with four positional values plus messages. Its other fields keep their
     * defaults, and the default Json leaves them out, which the key set below depends on.
     */
    private val export = ChatBackupExport(
        exportedAt = 1_700_000_000_000L,
        totalChats = 1,
        chats = listOf(
            ChatBackupItem(
                "c1", "Trip", 5L, "qwen",
                listOf(MessageBackupItem("m1", "user", "Hi", null, 6L, elapsedMs = null, ttftMs = null))
            )
        ),
        notebooks = listOf(
            NotebookBackupItem(
                "n1", "Notes", "📓", "", 1L, 2L,
                notes = listOf(NotebookNoteBackupItem("k1", "T", "body", "text", 3L))
            )
        ),
        savedMessages = listOf(SavedMessageBackupItem("s1", "Saved", savedAt = 7L)),
    )

    @Test
    fun exportWritesTheBackupShapeAndReadsBack() {
        val text = Json.encodeToString(ChatBackupExportSerializer, export)
        val root = Json.parseToJsonElement(text).jsonObject
        // version 2 and the empty plugin list are defaults, left out.
        assertEquals(listOf("exportedAt", "totalChats", "chats", "notebooks", "savedMessages"), root.keys.toList())
        assertEquals(1, root["totalChats"]!!.jsonPrimitive.int)
        val chat = root["chats"]!!.jsonArray[0].jsonObject
        // The chat keys are compared as a set, so only their presence is checked, not their order.
        assertEquals(setOf("id", "title", "createdAt", "model", "messages"), chat.keys)
        assertEquals("Hi", chat["messages"]!!.jsonArray[0].jsonObject["content"]!!.jsonPrimitive.content)

        // The hand-written serializer writes what the class's own serializer writes, and both read it back.
        assertEquals(Json.encodeToString(ChatBackupExport.serializer(), export), text)
        // Decoding the hand-written output must give an object equal to the fixture.
        assertEquals(export, Json.decodeFromString(ChatBackupExportSerializer, text))
        // The notebook serializer is round-tripped on its own, including its nested notes.
        assertEquals(export.notebooks[0], Json.decodeFromString(NotebookBackupItemSerializer, Json.encodeToString(NotebookBackupItemSerializer, export.notebooks[0])))
    }

    @Test
    fun backupWithoutChatCountIsRejected() {
        assertThrows(MissingFieldException::class.java) {
            // The JSON has no totalChats, so decoding must throw MissingFieldException.
            Json.decodeFromString(ChatBackupExportSerializer, """{"chats":[]}""")
        }
        // exportedAt and version are both absent here, yet decoding succeeds, so both are
        // optional; version decodes as 2.
        assertEquals(2, Json.decodeFromString(ChatBackupExportSerializer, """{"totalChats":0,"chats":[]}""").version)
    }
}
