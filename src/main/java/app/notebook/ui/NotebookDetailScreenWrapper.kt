package app.notebook.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.veldafen.ai.presentation.notebook.NotebookDetailViewModel

class NotebookDetailScreenWrapper(val notebookId: String, val viewModel: NotebookDetailViewModel, val onBack: () -> Unit, val onAction: () -> Unit, val changedFlags: Int, val variant: Int) : (Composer, Int) -> Unit {
    // Re-runs the detail screen when its recompose scope is invalidated
    override fun invoke(composer: Composer, flags: Int) {
        // The low bit is set on the captured flags so the restarted call is not skipped as
        // unchanged.
        val updated = updateChangedFlags(changedFlags or 1)
        NotebookDetailContent(notebookId, viewModel, onBack, onAction, composer, updated)
    }
}
