/*
 * Composable callback that draws one of two rows. The first public constructor sets kind 0 and
 * draws a model info row with a toggle flag and callback; the second sets kind 1 and draws a spec
 * row from a label and value.
 */
package app.chat.ui

import androidx.compose.runtime.Composable
import app.ui.modelinfo.DragHitTester
import app.ui.models.drawSpecRow
import com.veldafen.ai.domain.model.ModelInfo

/**
 * Only the two constructors can call this one, so kind 0 always comes with info and callback, and
 * kind 1 with label and value. That pairing is what keeps the !! in invoke from throwing.
 */
class ModelInfoLambda private constructor(
    private val kind: Int,
    private val info: ModelInfo?,
    private val callback: (() -> Unit)?,
    private val label: String?,
    private val value: String?,
    private val flag: Boolean,
) {
    constructor(info: ModelInfo, toggled: Boolean, callback: () -> Unit) : this(0, info, callback, null, null, toggled)

    constructor(label: String, value: String, first: Boolean) : this(1, null, null, label, value, first)

    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> DragHitTester.ModelInfoRow(info!!, flag, callback!!)
            else -> drawSpecRow(label!!, value!!, flag)
        }
    }
}
