/*
 * Toggles a model's selection in one of two modes, chosen by the constructor. For an image model
 * item, it confirms when the model is downloaded and otherwise runs the fallback only when the
 * item isn't selected. For the kept-models set, it adds or removes the model's id while keeping
 * the set between one and three entries. At either limit it sends a message instead: with {a, b,
 * c} kept, adding d only reports the maximum.
 */
package app.ui.models

import androidx.compose.runtime.MutableState
import com.veldafen.ai.domain.model.ModelInfo

/**
 * The fields are reused per mode. onConfirm is a no-argument action in mode 0 and a message
 * callback in mode 1, and state is the fallback or the set holder.
 */
class ModelSelectionToggle private constructor(
    private val branch: Int,
    private val isSelected: Boolean,
    private val target: Any?,
    private val onConfirm: Function<Unit>,
    private val state: Any?
) : () -> Unit {

    constructor(
        itemState: ImageModelItemState,
        onConfirm: () -> Unit,
        isSelected: Boolean,
        onFallback: () -> Unit
    ) : this(0, isSelected, itemState, onConfirm, onFallback)

    constructor(
        isSelected: Boolean,
        target: ModelInfo,
        onMessage: (String) -> Unit,
        selection: MutableState<Set<String>>
    ) : this(1, isSelected, target, onMessage, selection)

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        if (branch == 0) {
            val itemState = target as ImageModelItemState
            if (itemState.isDownloaded) {
                (onConfirm as () -> Unit).invoke()
            } else if (!isSelected) {
                (state as () -> Unit).invoke()
            }
        } else {
            val holder = state as MutableState<Set<String>>
            val info = target as ModelInfo
            if (isSelected) {
                if (holder.value.size > 1) {
                    holder.value = holder.value - info.id
                } else {
                    (onConfirm as (String) -> Unit).invoke("Select at least 1 model to keep.")
                }
            } else {
                if (holder.value.size < 3) {
                    holder.value = holder.value + info.id
                } else {
                    (onConfirm as (String) -> Unit).invoke("Maximum 3 models can be kept on Core plan.")
                }
            }
        }
    }
}
