/*
 * A no-argument callback that turns a fixed integer action code into a view model call on one
 * model.
 */
package app.ui.models

import com.veldafen.ai.domain.model.ModelInfo
import com.veldafen.ai.presentation.model.ModelManagerViewModel

class ModelActionFunction(
    private val viewModel: ModelManagerViewModel,
    private val modelInfo: ModelInfo,
    private val action: Int
) : Function0<Unit> {
    override fun invoke() {
        // Actions 0 to 4 download the model; any other resets its settings.
        when (action) {
            // For example, action 2 downloads the model, while 5 or -1 resets its settings.
            0, 1, 2, 3, 4 -> viewModel.downloadModel(modelInfo)
            else -> viewModel.resetModelSettings(modelInfo.id)
        }
    }
}
