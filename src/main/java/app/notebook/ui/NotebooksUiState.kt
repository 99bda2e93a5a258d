/*
 * Holds the notebooks list, search query and creation flag; defaults give an empty, idle state.
 */
package app.notebook.ui

import com.veldafen.ai.domain.model.Notebook

data class NotebooksUiState(val notebooks: List<Notebook> = emptyList(), val searchQuery: String = "", val isCreating: Boolean = false)
