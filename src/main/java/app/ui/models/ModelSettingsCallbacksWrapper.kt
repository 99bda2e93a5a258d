package app.ui.models

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.veldafen.ai.presentation.model.ModelManagerViewModel

class ModelSettingsCallbacksWrapper(
    private val onFirstAction: () -> Unit,
    private val onFirstCallback: (Any?) -> Unit,
    private val onSecondAction: () -> Unit,
    private val onSecondCallback: (Any?) -> Unit,
    private val onThirdAction: () -> Unit,
    private val onFourthAction: () -> Unit,
    private val flags: Int,
    private val viewModel: ModelManagerViewModel,
    private val theme: Modifier,
    private val changedFlags: Int
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Arguments go through in constructor order. Several actions and callbacks share a type,
        // so a swap here would still compile but wire the wrong handler.
        ModelsScreen(
            onFirstAction, onFirstCallback,
            onSecondAction, onSecondCallback,
            onThirdAction, onFourthAction,
            flags, viewModel, theme
        )
    }
}
