/*
 * Checks the sync row formats with kotlinx.serialization. A chat's content is serialised,
 * encrypted by EncryptionManagerImpl under the chat id, and stored as a JSON string inside
 * SyncedChatDto; the test then reads it back in reverse. A second test decodes notebook rows that
 * carry an extra key and shows that rows lacking a required column fail with
 * MissingFieldException.
 */
package app.sync

import androidx.test.core.app.ApplicationProvider
import com.veldafen.ai.data.security.EncryptionManagerImpl
import keystore.FakeAndroidKeyStore
import com.veldafen.ai.domain.security.EncryptedPayload
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.encodeToString
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class EncryptedSyncPayloadTest {

    /**
     * One configuration is used for both writing and reading, and the notebook test relies on it
     * accepting the unknown "extra" key.
     */
    private val json = Json(builderAction = JsonConfigurator.STANDARD)

    @Test
    fun encryptedChatRowIsWrittenAndReadBack() {
        // The fake keystore is installed before the manager is made and used.
        FakeAndroidKeyStore.install()
        val manager = EncryptionManagerImpl(ApplicationProvider.getApplicationContext())
        val chat = EncryptedChatContent("Trip plans", 10L, 20L, isPinned = true, pluginId = null, isVoice = false)

        // The id "chat-1" goes to encrypt here and, read back from the row's id, to decrypt below.
        val payload = manager.encrypt(json.encodeToString(chat), "chat-1").getOrThrow()
        val row = json.encodeToString(SyncedChatDto("chat-1", "user-1", json.encodeToString(payload)))
        // The row has exactly these three keys, so no plain field such as the title becomes a
        // column. The next check shows the title text is absent from the ciphertext as well.
        assertEquals(setOf("id", "user_id", "encrypted_data"), json.parseToJsonElement(row).jsonObject.keys)
        assertFalse(row.contains("Trip plans"))

        val read = json.decodeFromString<SyncedChatDto>(row)
        val plain = manager.decrypt(json.decodeFromString<EncryptedPayload>(read.encryptedData), read.id).getOrThrow()
        assertEquals(chat, json.decodeFromString<EncryptedChatContent>(plain))
    }

    @Test
    fun notebookRowsUseTheTableColumnsAndNeedTheirRequiredOnes() {
        val row = """{"id":"m1","notebook_id":"n1","user_id":"u1","encrypted_data":"x","is_deleted":true,"extra":1}"""
        // Both notebook DTOs decode the same row, which shows they share column names and that
        // is_deleted maps to isDeleted.
        assertEquals(SyncedNotebookMessageDto("m1", "n1", "u1", "x", isDeleted = true), json.decodeFromString<SyncedNotebookMessageDto>(row))
        assertEquals(SyncedNotebookNoteDto("m1", "n1", "u1", "x", isDeleted = true), json.decodeFromString<SyncedNotebookNoteDto>(row))

        // Without user_id the message row fails. Swapping chat_id for notebook_id shows the
        // notebook message DTO needs user_id too.
        val noUser = """{"id":"m1","chat_id":"c1","encrypted_data":"x"}"""
        org.junit.Assert.assertThrows(MissingFieldException::class.java) { json.decodeFromString<SyncedMessageDto>(noUser) }
        org.junit.Assert.assertThrows(MissingFieldException::class.java) {
            json.decodeFromString<SyncedNotebookMessageDto>(noUser.replace("chat_id", "notebook_id"))
        }
    }
}
