/*
 * Exposes the notebook list as a StateFlow filtered by a search query, and forwards create, delete
 * and rename requests to NotebookRepository. The repository's observed list and _searchQuery are
 * merged with combine, so a change to either one recomputes the filtered state.
 */
package com.veldafen.ai.presentation.notebook

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldafen.ai.data.local.NotebookRepository
import com.veldafen.ai.domain.model.Notebook
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.notebook.ui.NotebooksUiState

/**
 * ViewModel for the Notebooks home screen.
 * Combines the list of notebooks with the search query.
 */
class NotebooksViewModel(
    private val notebookRepo: NotebookRepository
) : ViewModel() {

    /**
     * It starts empty, so the first computed state lists every notebook.
     */
    private val _searchQuery = MutableStateFlow("")

    /**
     * Matching ignores case: "bio" matches "Biology Notes", and a blank query such as "  " returns
     * the full list. WhileSubscribed(2) keeps collecting upstream for 2 ms after the last
     * collector leaves, and collectors see an empty NotebooksUiState until the first emission.
     */
    val uiState: StateFlow<NotebooksUiState> = combine(
        notebookRepo.observeNotebooks(),
        _searchQuery
    ) { notebooks, query ->
        val filtered = if (query.isBlank()) notebooks
        else notebooks.filter { it.title.contains(query, ignoreCase = true) }
        NotebooksUiState(notebooks = filtered, searchQuery = query)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(2),
        initialValue = NotebooksUiState()
    )

    fun onSearchQueryChanged(query: String) {
        _searchQuery.value = query
    }

    /**
     * Runs synchronously and returns the created Notebook, unlike delete and rename, which launch
     * in viewModelScope.
     */
    fun createNotebook(title: String, emoji: String = "📓", description: String = ""): Notebook {
        return notebookRepo.createNotebook(title, emoji, description)
    }

    fun deleteNotebook(id: String) {
        viewModelScope.launch {
            notebookRepo.deleteNotebook(id)
        }
    }

    fun renameNotebook(id: String, newTitle: String, newEmoji: String = "📓") {
        viewModelScope.launch {
            notebookRepo.renameNotebook(id, newTitle, newEmoji)
        }
    }
}
