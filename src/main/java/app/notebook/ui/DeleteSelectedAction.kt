/*
 * Removes the item held in a shared selection through the view model, as a source for variant 0
 * and as a note otherwise, then clears the selection.
 */
package app.notebook.ui

import androidx.compose.runtime.MutableState
import com.veldafen.ai.domain.model.NotebookNote
import com.veldafen.ai.domain.model.NotebookSource
import com.veldafen.ai.presentation.notebook.NotebookDetailViewModel

class DeleteSelectedAction(val selectedState: MutableState<Any?>, val viewModel: NotebookDetailViewModel, val variant: Int) : () -> Unit {
    override fun invoke() {
        // A null selection skips the view model call but is still reset below.
        if (variant == 0) {
            (selectedState.value as NotebookSource?)?.let { viewModel.removeSource(it.id) }
            selectedState.value = null
        }
        else {
            (selectedState.value as NotebookNote?)?.let { viewModel.deleteNote(it.id) }
            selectedState.value = null
        }
    }
}
