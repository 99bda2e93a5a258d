/*
 * Wraps a ModelInfo and a MutableState as a no-argument callback that stores that ModelInfo into
 * the state when invoked.
 */
package app.ui.models

import androidx.compose.runtime.MutableState
import com.veldafen.ai.domain.model.ModelInfo

class SelectModelAction2(private val info: ModelInfo, private val state: MutableState<ModelInfo?>, private val kind: Int) : () -> Unit {
    override fun invoke() {
        // Every branch makes the same assignment, so kind has no effect on the result. Writing a
        // MutableState recomposes whatever reads it.
        when (kind) {
            0 -> state.value = info
            1 -> state.value = info
            2 -> state.value = info
            3 -> state.value = info
            4 -> state.value = info
            5 -> state.value = info
            6 -> state.value = info
            7 -> state.value = info
            8 -> state.value = info
            else -> state.value = info
        }
    }
}
