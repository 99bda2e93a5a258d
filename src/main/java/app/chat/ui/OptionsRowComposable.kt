/*
 * Re-invokes OptionsRow with the twelve captured values whenever Compose calls this lambda. The
 * flags passed are built from the constant 1 alone: the constructor's changed value is not stored
 * and is not used by invoke(), and the force argument is not read either.
 */
package app.chat.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

class OptionsRowComposable(
    private val enabled: Boolean, private val leadingIcon: () -> Unit,
    private val onSelect: (String) -> Unit, private val trailingIcon: () -> Unit, private val trailingAction: () -> Unit,
    private val selected: Boolean, private val weight: Float?, private val expanded: Boolean,
    private val label: String, private val checked: Boolean, private val hint: String?,
    private val visible: Boolean,
    changed: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, force: Int) {
        OptionsRow(enabled, leadingIcon, onSelect, trailingIcon, trailingAction, selected, weight, expanded, label, checked, hint, visible, composer, updateChangedFlags(1))
    }
}
