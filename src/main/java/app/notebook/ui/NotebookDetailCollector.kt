package app.notebook.ui

import com.veldafen.ai.domain.model.Notebook
import com.veldafen.ai.presentation.notebook.NotebookDetailViewModel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Kind 0 collects cloud settings and re-syncs the model list; kind 1 collects the open notebook
 * (the screen's observeNotebook) into the UI state.
 */
class NotebookDetailCollector(val viewModel: NotebookDetailViewModel, val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (kind == 0) {
            viewModel.syncLocalModels()
        } else {
            viewModel._uiState.update { it.copy(notebook = value as Notebook?) }
        }
    }
}
