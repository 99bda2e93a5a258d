package com.veldafen.ai.data.local

import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.domain.model.Notebook
import com.veldafen.ai.domain.model.NotebookNote
import com.veldafen.ai.domain.model.NotebookSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * NotebookRepository — notebooks with their sources, notes and chat messages.
 */
interface NotebookRepository {
    fun createNotebook(title: String, emoji: String = "📓", description: String = ""): Notebook
    fun updateNotebook(notebook: Notebook)
    fun deleteNotebook(id: String)
    fun addSource(notebookId: String, source: NotebookSource)
    fun removeSource(notebookId: String, sourceId: String)
    fun addNote(notebookId: String, note: NotebookNote)
    fun deleteNote(notebookId: String, noteId: String)
    fun appendMessage(notebookId: String, message: ChatMessage)
    fun updateLastMessage(notebookId: String, message: ChatMessage)
    fun clearMessages(notebookId: String)
    /**
     * A StateFlow always has a current list, so new collectors get it at once without waiting for
     * a change.
     */
    fun observeNotebooks(): StateFlow<List<Notebook>>
    /**
     * Emits null while no notebook has this id.
     */
    fun observeNotebook(id: String): Flow<Notebook?>
    /**
     * These two read the current data directly and do not suspend.
     */
    fun getAllNotebooks(): List<Notebook>
    fun getNotebook(id: String): Notebook?
    fun clearAllNotebooks()

    /**
     * Merges remote notebooks into the local ones.
     * @param remoteNotebooks  Notebooks fetched from the remote side.
     * @param deletedIds IDs of notebooks deleted on this device.
     */
    fun mergeRemoteNotebooks(remoteNotebooks: List<Notebook>, deletedIds: Set<String>)

    /** An unknown id is ignored. */
    fun renameNotebook(id: String, title: String, emoji: String) {
        getNotebook(id)?.let { updateNotebook(it.copy(title = title, emoji = emoji)) }
    }

    /** The model last chosen in this notebook, or null when none was chosen. */
    fun getNotebookLastModelPath(notebookId: String): String?
    fun setNotebookLastModelPath(notebookId: String, path: String)

    fun deleteAllData() = clearAllNotebooks()
}
