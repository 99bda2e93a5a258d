package app.appearance

import app.actions.SetStateAction
import app.shapes.GroupShapes
import com.veldafen.ai.R
import n2.q_2

class LazyItemLambda(
    private val onSelect: u8.l_2,
    private val selection: m0.a1_2<Any?>,
    private val kind: Int,
) : (androidx.compose.foundation.lazy.a_2, m0.l_2, Int) -> Unit {
    override fun invoke(scope: androidx.compose.foundation.lazy.a_2, composer: m0.l_2, intValue: Int) {
        // Nothing to redraw when the inputs are unchanged and the composer may skip
        if ((intValue and 0x11) == 16 && (composer as m0.p_2).D()) {
            composer.P()
            return
        }
        when (kind) {
            0 -> {
                val label = q_2.t0(composer, R.string.appearance_bubble_label)
                val iconModifier = GroupShapes.itemShape(22, 1, 4, 8)
                val impl = composer as m0.p_2
                // Click action cached in the composition slot table
                impl.V(335969074)
                // The action is built only when the slot holds the empty marker; later passes
                // reuse it, so it keeps the selection state seen first.
                var cached: Any? = impl.L()
                if (cached === m0.k_2.b) {
                    cached = SetStateAction(selection, 2)
                    impl.h0(cached)
                }
                val rowClick = cached as () -> Unit
                // Closes the group opened by V; both branches must pair V with this call.
                impl.r(false)
                SettingsRow(
                    R.drawable.ic_lucide_message_circle, label, null, null, onSelect, iconModifier, rowClick,
                    impl, 1572864, 12
                )
            }
            else -> {
                val wallpaper = "Wallpaper"
                val iconModifier = GroupShapes.itemShape(22, 2, 4, 8)
                val impl = composer as m0.p_2
                // Click action cached in the composition slot table
                impl.V(335969543)
                var cached: Any? = impl.L()
                if (cached === m0.k_2.b) {
                    cached = SetStateAction(selection, 3)
                    impl.h0(cached)
                }
                val rowClick = cached as () -> Unit
                impl.r(false)
                SettingsRow(
                    R.drawable.ic_lucide_image, wallpaper, null, null, onSelect, iconModifier, rowClick,
                    impl, 1572912, 12
                )
            }
        }
    }
}
