/*
 * A zero-argument callback that reports a model selection and then signals completion. Both kind
 * branches do the same thing.
 */
package app.chat.ui

import com.veldafen.ai.domain.model.ModelInfo

class ModelSelectCallback(
    private val onSelect: (String) -> Unit,
    private val model: ModelInfo,
    private val onDone: () -> Unit,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                // The local path is passed when it exists, and the id is used only when the path
                // is null.
                onSelect(model.localPath ?: model.id)
                onDone()
            }
            else -> {
                onSelect(model.localPath ?: model.id)
                onDone()
            }
        }
    }
}
