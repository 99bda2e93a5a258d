/*
 * Holds DictationBar's arguments so that the bar can be invoked later as a (Composer, Int) -> Unit
 * content lambda.
 */
package app.chat.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import app.ui.compose.DictationBar

internal class FloatContentInvoker(
    private val color: Float,
    private val padding: () -> Unit,
    private val size: () -> Unit,
    val action: () -> Unit,
    private val fraction: Modifier,
    changed: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composableModifier: Composer, changed: Int) {
        // The mask handed to DictationBar is built from the constant 1 rather than from either
        // changed value.
        val i = updateChangedFlags(1)
        DictationBar(this.color, this.padding, this.size, this.action, this.fraction, composableModifier, i)
    }
}
