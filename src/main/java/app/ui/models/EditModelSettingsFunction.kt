/*
 * A no-argument callback that starts editing one model's settings in the view model, then stores
 * that model in a Compose state.
 */
package app.ui.models

import androidx.compose.runtime.MutableState
import com.veldafen.ai.domain.model.ModelInfo
import com.veldafen.ai.presentation.model.ModelManagerViewModel

class EditModelSettingsFunction(
    private val viewModel: ModelManagerViewModel,
    private val modelInfo: ModelInfo,
    private val settingsState: MutableState<ModelInfo?>
) : Function0<Unit> {
    override fun invoke() {
        viewModel.editModelSettings(modelInfo.id)
        // This is set only after editModelSettings returns.
        settingsState.value = modelInfo
    }
}
