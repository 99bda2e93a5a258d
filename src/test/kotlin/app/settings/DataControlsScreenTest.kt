package app.settings

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.veldafen.ai.data.diffusion.repository.DiffusionModelRepository
import com.veldafen.ai.data.local.ChatDatabase
import com.veldafen.ai.data.local.ChatEntity
import com.veldafen.ai.data.local.CloudSettingsRepositoryImpl
import com.veldafen.ai.data.local.DocumentAttachmentStore
import com.veldafen.ai.data.local.DocumentTextExtractor
import com.veldafen.ai.data.local.MessageEntity
import com.veldafen.ai.data.local.NotebookRepositoryImpl
import com.veldafen.ai.data.repository.AIModelRepositoryImpl
import com.veldafen.ai.data.security.EncryptionManagerImpl
import com.veldafen.ai.data.supabase.AuthRepositoryImpl
import com.veldafen.ai.data.supabase.SyncRepositoryImpl
import com.veldafen.ai.presentation.settings.DataControlsViewModel
import com.veldafen.ai.presentation.settings.awaitMain
import com.veldafen.ai.testing.FakeAndroidKeyStore
import com.veldafen.ai.testing.StandInSupabase
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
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
        FakeAndroidKeyStore.install()
        StandInSupabase.configure(context)
        runBlocking {
            db.chatDao().upsert(ChatEntity("c1", "Soup", 1L, 2L))
            db.messageDao().insert(MessageEntity(id = "m1", chatId = "c1", role = "user", content = "How?", createdAt = 3L))
        }
        val images = File(context.filesDir, "chat_images").apply { mkdirs() }
        images.resolve("a.jpg").writeBytes(ByteArray(3 * 1_048_576))
        val encryption = EncryptionManagerImpl(context)
        val auth = AuthRepositoryImpl(context, StandInSupabase.client(), encryption)
        val notebooks = NotebookRepositoryImpl(context, db.syncTombstoneDao())
        val sync = SyncRepositoryImpl(context, auth.supabase, db, auth, encryption, notebooks,
            DocumentAttachmentStore(context, DocumentTextExtractor(context)))
        val vm = DataControlsViewModel(context, db, db.chatDao(), db.messageDao(), db.savedMessageDao(),
            db.generatedImageDao(), notebooks, db.syncTombstoneDao(),
            AIModelRepositoryImpl(context, OkHttpClient(), CloudSettingsRepositoryImpl(context)),
            DiffusionModelRepository(context), auth, auth.supabase, sync)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { DataControlsScreen({}, vm) }

        awaitMain("figures") { !vm.metrics.value.isLoading }
        val figures = shown(activity)
        // The chat database is in memory (no file), so its size shows as a dash beside 1 chat and 1 message.
        assertTrue(figures, figures.contains("Chats|— · 1 · 1") && figures.contains("Attachments|3 MB · 1"))

        click(activity, "Clear attachments")
        click(activity, "Delete")
        awaitMain("cleared") { vm.metrics.value.attachmentsSizeBytes == 0L && !vm.metrics.value.isLoading }
        assertTrue(shown(activity).contains("Attachments|— · 0"))
        assertTrue(images.list()!!.isEmpty())
    }
}
