/*
 * Acts as a no-argument callback for model dialogs: switchId picks the action, and every branch
 * sets editState to null. Branches 0 and else cast editState to a preset or a ModelInfo and delete
 * it only when non-null; a value of another type throws at the cast.
 */
package app.ui.models

import androidx.compose.runtime.MutableState
import com.veldafen.ai.domain.model.DiffusionModelPreset
import com.veldafen.ai.domain.model.ModelInfo
import com.veldafen.ai.presentation.model.ModelManagerViewModel

class ModelDialogActions(
    private val viewModel: ModelManagerViewModel,
    private val editState: MutableState<Any?>,
    private val switchId: Int,
) : () -> Unit {
    /**
     * Same as the primary constructor with the first two arguments swapped.
     */
    constructor(editState: MutableState<Any?>, viewModel: ModelManagerViewModel, switchId: Int) :
        this(viewModel, editState, switchId)

    override fun invoke() {
        when (switchId) {
            0 -> { run { (editState.value as DiffusionModelPreset?)?.let { viewModel.deleteImageModel(it) }; editState.value = null } }
            1 -> { editState.value = null; viewModel.clearEditingModel() }
            2 -> { run {
                viewModel.saveCurrentSettings(); ggufQuantizationRegex; editState.value = null
            } }
            else -> { run {
                (editState.value as ModelInfo?)?.let {
                    viewModel.deleteModel(
                        it
                    )
                }; editState.value = null
            } }
        }
    }
}
