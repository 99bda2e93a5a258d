package app.settings

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.veldafen.ai.data.local.ChatDatabase
import com.veldafen.ai.data.local.ChatEntity
import com.veldafen.ai.data.local.MessageEntity
import com.veldafen.ai.presentation.settings.awaitMain
import com.veldafen.ai.presentation.settings.dataControlsViewModel
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J31: the data controls screen shows the storage figures, and a confirmed clear empties what it names. */
@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class, qualifiers = "h3000dp")
class DataControlsScreenTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val db = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).allowMainThreadQueries().build()

    @After
    fun close() = db.close()

    @Test
    fun figuresShowAndClearingAttachmentsEmptiesThem() {
        runBlocking {
            db.chatDao().upsert(ChatEntity("c1", "Soup", 1L, 2L))
            db.messageDao().insert(MessageEntity(id = "m1", chatId = "c1", role = "user", content = "How?", createdAt = 3L))
        }
        val images = File(context.filesDir, "chat_images").apply { mkdirs() }
        images.resolve("a.jpg").writeBytes(ByteArray(3 * 1_048_576))
        val vm = dataControlsViewModel(context, db)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { DataControlsScreen({}, vm) }

        awaitMain("figures") { !vm.metrics.value.isLoading }
        val figures = shown(activity)
        // The first commit's storage breakdown (PersonalityStorageContent); the chat database is in memory (no file), a dash.
        assertTrue(figures, figures.contains("Chats|—") && figures.contains("Attachments|3 MB"))

        click(activity, "Clear attachments")
        click(activity, "Delete")
        awaitMain("cleared") { vm.metrics.value.attachmentsSizeBytes == 0L && !vm.metrics.value.isLoading }
        assertTrue(shown(activity).contains("Attachments|—"))
        assertTrue(images.list()!!.isEmpty())

        // The delete section (the first commit's DataDeleteSectionsList) asks, then deletes the chats.
        click(activity, "Chats")
        click(activity, "Delete")
        awaitMain("chats deleted") { runBlocking { db.chatDao().getChat("c1") } == null }
    }
}
