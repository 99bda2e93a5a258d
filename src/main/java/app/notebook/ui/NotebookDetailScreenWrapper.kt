package app.notebook.ui

import androidx.compose.runtime.Composable
import com.veldafen.ai.presentation.notebook.NotebookDetailViewModel

/** Restart lambda that calls the notebook detail screen again with the values captured here. */
class NotebookDetailScreenWrapper(val notebookId: String, val viewModel: NotebookDetailViewModel, val onBack: () -> Unit, val onAction: () -> Unit) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        NotebookDetailScreen(notebookId, viewModel, onBack, onAction)
    }
}
