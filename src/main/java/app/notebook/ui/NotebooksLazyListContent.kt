package app.notebook.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.chat.ui.NotebookSearchBar
import app.chat.ui.SectionContent
import app.chat.ui.notebooksEmptyItem
import app.theme.AppUiColors
import com.veldafen.ai.presentation.notebook.NotebooksViewModel

class NotebooksLazyListContent(val colors: AppUiColors, val viewModel: NotebooksViewModel, val notebooksState: State<NotebooksUiState>, val showEditor: MutableState<Any?>, val editing: MutableState<Any?>, val onNotebookClick: (Any) -> Unit, val deleting: MutableState<Any?>) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // The fixed rows use constant string keys, so they keep their identity while notebooks are
        // added or removed.
        scope.item(key = "search_bar") { NotebookSearchBar(colors, viewModel, notebooksState) }
        scope.item(key = "add_notebook_card") {
            // showEditor is passed in as selectedState and editing as deleteState. A tap on
            // the card therefore clears editing and sets showEditor to true.
            NotebookItemContent(colors, showEditor, editing, 0).invoke()
        }
        scope.item(key = "field_label") {
            SectionContent(colors, 8).invoke(this)
        }
        val notebooks = notebooksState.value.notebooks
        if (notebooks.isNotEmpty()) {
            // Keys are the notebooks' ids, distinct as a lazy list requires, and kept when a
            // notebook changes.
            val keys = QuizKeyLambda(6, notebooks)
            scope.items(
                count = notebooks.size,
                key = { idx -> keys(idx)!! },
                contentType = { "notebook" },
            ) { index ->
                NotebookCardContent(notebooks, onNotebookClick, notebooksState, showEditor, editing, deleting, 1).invoke(index)
            }
        }
        else {
            // Shown only when the list is empty, in place of the notebook rows.
            scope.item(key = "empty_state") {
                notebooksEmptyItem(colors, notebooksState)(this)
            }
        }
        scope.item(key = "bottom_spacer") { SpacerItemContent() }
    }
}
