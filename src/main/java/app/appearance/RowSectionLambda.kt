package app.appearance

import e1.y_2

class RowSectionLambda(
    private val iconRes: Int,
    private val label: String,
    private val description: String?,
    private val color: y_2?,
    private val onClick: u8.l_2?,
    private val modifier: e0.d_2,
    private val onSelect: () -> Unit,
    private val changedFlags: Int,
    private val defaultFlags: Int,
) : (m0.l_2, Int) -> Unit {
    override fun invoke(composer: m0.l_2, changed: Int) {
        // Forwards the captured row arguments to SettingsRow, passing changedFlags with bit 0 set
        // instead of the changed value given here.
        SettingsRow(
            iconRes, label, description, color, onClick, modifier, onSelect, composer,
            m0.q_2.S(changedFlags or 1), defaultFlags
        )
    }
}
