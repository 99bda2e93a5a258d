/*
 * Lets a settings row be invoked as a (Composer, Int) lambda that forwards its captured arguments
 * to IconInfoCard.settingsRow. The Suppress annotations permit calling the internal
 * updateChangedFlags, which is applied to the stored flags with bit 1 set rather than to the
 * changed argument.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.graphics.Color
import styling.RowStyle

class SettingsRowComposable(
    private val iconRes: Int,
    private val label: String,
    private val style: RowStyle,
    private val color: Color?,
    private val onClick: () -> Unit,
    private val changedFlags: Int,
    private val defaultFlags: Int
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        IconInfoCard.settingsRow(iconRes, label, style, color, onClick, composer, updateChangedFlags(changedFlags or 1), defaultFlags)
    }
}
