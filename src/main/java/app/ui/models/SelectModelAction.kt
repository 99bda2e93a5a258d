/*
 * Performs the select action for one model as a zero-argument callback. It tells the view model to
 * select modelPath, passes the same path to onModelSelected, then reports "Using" followed by the
 * model's name through onStatusMessage.
 */
package app.ui.models

import com.veldafen.ai.domain.model.ModelInfo
import com.veldafen.ai.presentation.model.ModelManagerViewModel
import kotlin.jvm.internal.Lambda

class SelectModelAction(
    @JvmField val viewModel: ModelManagerViewModel,
    @JvmField val modelPath: String,
    @JvmField val onModelSelected: (String) -> Unit,
    @JvmField val onStatusMessage: (String) -> Unit,
    @JvmField val info: ModelInfo,
    @JvmField val kind: Int,
) : Lambda<Any>(0), () -> Any {

    override fun invoke(): Any {
        viewModel.selectModel(modelPath)
        onModelSelected(modelPath)
        onStatusMessage("Using ${info.name}")
        return Unit
    }
}
