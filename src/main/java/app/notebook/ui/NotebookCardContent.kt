package app.notebook.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.theme.appColors
import app.ui.components.groupedItemShape
import com.veldafen.ai.domain.model.Notebook

/**
 * One row of the notebooks list (case 1 of the list's item content): the notebook at an index of
 * [items], shaped as one group of the listed notebooks. A tap opens it through [onClick]; the
 * pencil sets [editing] to it and raises [editorShown] (the title dialog); the trash sets
 * [deleting] (the delete confirmation).
 */
class NotebookCardContent(
    val items: List<Notebook>,
    val onClick: (Any) -> Unit,
    val notebooksState: State<NotebooksUiState>,
    val editorShown: MutableState<Any?>,
    val editing: MutableState<Any?>,
    val deleting: MutableState<Any?>,
    val caseIndex: Int,
) {
    @Composable
    operator fun invoke(index: Int) {
        val notebook = items[index]
        ListRow(
            appColors(),
            "${notebook.emoji}  ${notebook.title}",
            "${notebook.sources.size} · ${notebook.notes.size}",
            { onClick(notebook) },
            { editing.value = notebook; editorShown.value = true },
            { deleting.value = notebook },
            groupedItemShape(index, notebooksState.value.notebooks.size),
        )
    }
}
