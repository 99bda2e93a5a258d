/*
 * Captures two string lists, a color value, a modifier and a changed mask, then forwards them to
 * MarkdownRenderer.renderTable when invoked as composable content.
 */
package app.chat.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

internal class ListContentInvoker(
    private val size: ArrayList<String>,
    private val weight: ArrayList<String>,
    private val color: Long,
    private val padding: Modifier,
    private val fraction: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composableModifier: Composer, changed: Int) {
        // fraction acts as the stored changed mask, and its low bit is forced on before
        // updateChangedFlags.
        val i = updateChangedFlags(this.fraction or 1)
        MarkdownRenderer.renderTable(size, weight, color, padding, composableModifier, i)
    }
}
