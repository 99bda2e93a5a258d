package app.appearance

import app.actions.SetStateAction
import app.shapes.GroupShapes
import com.veldafen.ai.R
import e1.y_2
import n2.q_2

class AccentRowLambda(
    private val colorValue: y_2,
    private val selectedAccent: m0.a1_2<Any?>,
) : (androidx.compose.foundation.lazy.a_2, m0.l_2, Int) -> Unit {
    override fun invoke(scope: androidx.compose.foundation.lazy.a_2, composer: m0.l_2, intValue: Int) {
        // Nothing to redraw when the inputs are unchanged and the composer may skip
        if ((intValue and 0x11) == 16 && (composer as m0.p_2).D()) {
            composer.P()
            return
        }
        val label = q_2.t0(composer, R.string.appearance_accent_label)
        val rowModifier = GroupShapes.itemShape(22, 3, 4, 8)
        val impl = composer as m0.p_2
        // Click action cached in the composition slot table
        impl.V(335970054)
        var cached: Any? = impl.L()
        if (cached === m0.k_2.b) {
            // Built once and reused, so it keeps pointing at the first selectedAccent state it
            // saw.
            cached = SetStateAction(selectedAccent, 4)
            impl.h0(cached)
        }
        val rowClick = cached as () -> Unit
        impl.r(false)
        // Passes the accent colour and no onClick, unlike the bubble and wallpaper rows.
        SettingsRow(
            R.drawable.ic_lucide_palette, label, null, colorValue, null, rowModifier, rowClick,
            impl, 1572864, 20
        )
    }
}
