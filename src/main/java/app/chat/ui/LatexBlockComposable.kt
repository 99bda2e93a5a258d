/*
 * Re-invokes NumericSettingRow with the captured arguments whenever Compose calls this lambda. Bit
 * 1 is always added to the stored changed flags before they pass through updateChangedFlags.
 */
package app.chat.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

class LatexBlockComposable(
    private val text: String, private val fontSize: Float, private val modifier: o9.f_2,
    private val contentDescription: String, private val onClick: (Float) -> Unit, private val onLongClick: (Float) -> Unit,
    private val changed: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, force: Int) {
        NumericSettingRow(text, fontSize, modifier, contentDescription, onClick, onLongClick, composer, updateChangedFlags(changed or 1))
    }
}
