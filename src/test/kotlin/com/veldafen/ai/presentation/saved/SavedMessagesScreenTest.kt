/*
 * Checks the saved messages screen fed by the view model's messages flow through collectAsState: a
 * message saved in an in-memory database is listed, and tapping its delete button removes it both
 * from the screen and from the repository.
 */
package com.veldafen.ai.presentation.saved

import android.content.Context
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.settings.showScreen
import app.settings.tap
import app.settings.texts
import com.veldafen.ai.R
import com.veldafen.ai.data.local.ChatDatabase
import com.veldafen.ai.data.local.SavedMessagesRepositoryImpl
import com.veldafen.ai.presentation.settings.awaitMain
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J7: the Saved Messages screen lists the saved messages and deletes one. */
@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class SavedMessagesScreenTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A fresh in-memory database for each test; main-thread queries are allowed because the
     * repository is called from the test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).allowMainThreadQueries().build()

    /**
     * Closes the in-memory database after each test.
     */
    @After
    fun tearDown() = db.close()

    @Test
    fun listsASavedMessageAndDeleteRemovesIt() {
        val repository = SavedMessagesRepositoryImpl(db.savedMessageDao())
        // Saves message m1 before the view model is built, so its first emission already holds it.
        runBlocking { repository.save("m1", "Keep this answer", null) }
        val viewModel = SavedMessagesViewModel(repository)

        val activity = showScreen {
            val saved by viewModel.messages.collectAsState()
            SavedMessagesScreen(messages = saved, onDelete = { id -> viewModel.delete(id) }, onBack = {})
        }
        // Runs the main looper until the saved text is drawn.
        awaitMain("the saved message is listed") { "Keep this answer" in activity.texts() }

        // Taps the button labelled with the app's delete string.
        activity.tap(context.getString(R.string.btn_delete))
        awaitMain("the list is empty") { context.getString(R.string.saved_messages_empty) in activity.texts() }
        // Confirms that the deletion reached the repository, not only the screen.
        assertTrue(runBlocking { repository.getAll().first() }.isEmpty())
    }
}
