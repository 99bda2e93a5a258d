/*
 * Tests the notebooks list view model and screen against a real notebook repository, whose index
 * file is seeded with one notebook and whose tombstone DAO comes from an in-memory database. The
 * first test creates, searches, renames and deletes notebooks through the view model, waiting on
 * uiState after each change, and finally polls the DAO until the deletion's tombstone appears. The
 * second test drives opening, renaming and deleting through the Compose screen by clicking and
 * tapping its texts.
 */
package com.veldafen.ai.presentation.notebook

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.notebook.ui.NotebooksScreen
import app.notebook.ui.NotebooksUiState
import app.settings.click
import app.settings.showScreen
import app.settings.shown
import app.settings.tap
import com.veldafen.ai.data.local.ChatDatabase
import com.veldafen.ai.data.local.NotebookRepositoryImpl
import com.veldafen.ai.data.local.TombstoneType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Opts in for the experimental test dispatcher and setMain APIs.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class NotebooksViewModelTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A fresh in-memory database for each test instance; main-thread queries are allowed because
     * the DAO is read from the test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).allowMainThreadQueries().build()

    /**
     * With an unconfined Main dispatcher, viewModelScope work starts at once on the test thread.
     */
    @Before
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    /**
     * Restores the real Main dispatcher after each test.
     */
    @After
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun notebooksAreCreatedSearchedRenamedAndDeleted() {
        File(context.filesDir, "notebooks").mkdirs()
        File(context.filesDir, "notebooks/notebooks_index.json").writeText("""[{"id":"nb0","title":"Chemistry"}]""")
        val repository = NotebookRepositoryImpl(context, db.syncTombstoneDao())
        // The file is read before the repository is handed on, so the first edit keeps the saved notebooks.
        assertEquals(listOf("Chemistry"), repository.getAllNotebooks().map { it.title })
        val viewModel = NotebooksViewModel(repository)
        // Blocks until uiState matches, for up to 10 s, and returns the matching state.
        fun until(condition: (NotebooksUiState) -> Boolean) = runBlocking { withTimeout(10_000) { viewModel.uiState.first(condition) } }
        // createNotebook returns the new notebook, whose id the search, rename and delete steps
        // use.
        val biology = viewModel.createNotebook("Biology", "🧬")
        // A blank title is stored as Untitled Notebook, as the next check shows, and the newest
        // notebook comes first in the list.
        viewModel.createNotebook(" ")
        assertEquals(listOf("Untitled Notebook", "Biology", "Chemistry"), until { it.notebooks.size == 3 }.notebooks.map { it.title })

        // The search ignores case: BIO matches Biology alone.
        viewModel.onSearchQueryChanged("BIO")
        assertEquals(listOf(biology.id), until { it.searchQuery == "BIO" }.notebooks.map { it.id })

        viewModel.renameNotebook(biology.id, "Cell biology", "🔬")
        // The rename changes both the emoji and the title; the wait ends once the single filtered
        // entry is no longer titled Biology.
        assertEquals("🔬 Cell biology", until { it.notebooks.single().title != "Biology" }.notebooks.single().let { "${it.emoji} ${it.title}" })

        viewModel.deleteNotebook(biology.id)
        // The filtered list empties, since its only match was deleted.
        until { it.notebooks.isEmpty() }
        // Clearing the query brings back the two remaining notebooks.
        viewModel.onSearchQueryChanged("")
        assertEquals(listOf("Untitled Notebook", "Chemistry"), until { it.searchQuery == "" }.notebooks.map { it.title })
        // Sync learns of the deletion from its tombstone.
        runBlocking { withTimeout(10_000) { while (db.syncTombstoneDao().getAll().none { it.id == biology.id && it.type == TombstoneType.NOTEBOOK }) kotlinx.coroutines.delay(20) } }
    }

    @Test
    fun theListOpensRenamesAndDeletesItsNotebooks() {
        File(context.filesDir, "notebooks").mkdirs()
        File(context.filesDir, "notebooks/notebooks_index.json").writeText("""[{"id":"nb0","title":"Chemistry"}]""")
        val viewModel = NotebooksViewModel(NotebookRepositoryImpl(context, db.syncTombstoneDao()))
        // Waits until the seeded Chemistry notebook is in the state before the screen is drawn.
        runBlocking { withTimeout(10_000) { viewModel.uiState.first { it.notebooks.isNotEmpty() } } }
        var opened: String? = null
        // The open callback records the id of the notebook that was clicked.
        val activity = showScreen { NotebooksScreen(viewModel, { opened = it }, {}) }
        // The first argument prints the screen's texts if the check fails.
        assertTrue(shown(activity), shown(activity).contains("Search notebooks|New notebook|Your notebooks|📓  Chemistry"))

        click(activity, "📓  Chemistry")
        assertEquals("nb0", opened)
        // Rename notebook opens a dialog under the same title, which Cancel dismisses.
        activity.tap("Rename notebook")
        assertTrue(shown(activity), shown(activity).contains("Rename notebook"))
        click(activity, "Cancel")
        // The first Delete opens the confirmation, whose own Delete button below confirms it.
        activity.tap("Delete")
        assertTrue(shown(activity), shown(activity).contains("Delete notebook?|\"Chemistry\", its sources and notes will be deleted."))
        click(activity, "Delete")
        // After the only notebook is deleted, the screen shows its empty message.
        assertTrue(shown(activity), shown(activity).contains("No notebooks yet"))
    }
}
