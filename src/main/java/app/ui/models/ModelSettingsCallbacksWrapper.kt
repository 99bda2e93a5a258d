/*
 * Composable function object that captures the models screen's callbacks, initial tab, view model
 * and modifier, and passes them in order to ModelsScreen each time it is invoked.
 */
package app.ui.models

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.veldafen.ai.presentation.model.ModelManagerViewModel

class ModelSettingsCallbacksWrapper(
    private val onBack: () -> Unit,
    private val onNavigateToChat: (Any?) -> Unit,
    private val onOpenHuggingFace: () -> Unit,
    private val onToast: (Any?) -> Unit,
    private val onUpgrade: () -> Unit,
    private val onOpenImageGeneration: () -> Unit,
    private val initialTab: Int,
    private val viewModel: ModelManagerViewModel,
    private val modifier: Modifier,
    private val changedFlags: Int
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        ModelsScreen(
            onBack, onNavigateToChat,
            onOpenHuggingFace, onToast,
            onUpgrade, onOpenImageGeneration,
            initialTab, viewModel, modifier
        )
    }
}
