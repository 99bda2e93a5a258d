package app.animation

import app.select.ProBadge
import app.select.UltraBadge
import app.theme.AppUiColors
import com.veldafen.ai.domain.model.SubscriptionTier
import kotlin.jvm.internal.Lambda

/**
 * Content of the options menu: a column of selectable rows, one per option, with a tier badge
 * and a locked look for options above the current subscription tier.
 */
class SubscriptionOptionsList(
    private val selectedColors: m0.x2_2,
    private val unselectedColors: m0.x2_2,
    private val colors: AppUiColors,
    private val options: List<SelectOption>,
    private val selectedValue: String,
    private val currentTier: SubscriptionTier?,
    private val onSelect: Function1<String, Unit>,
    private val onUpgradeClick: Function1<Any?, Unit>,
    private val menuState: m0.a1_2,
) : Lambda<Any?>(2), i9.m_2 {
    override fun invoke(o1: Any?, o2: Any?): Any? {
        val composer = o1 as m0.l_2
        val changed = (o2 as Number).toInt()
        val palette = colors
        // This holds the current row's background. It is swapped for the selected row and restored
        // after each row.
        var background = palette.surface
        // Mask 3 keeps bits 0–1. Only value 2, with D() true, takes the P() path.
        if ((changed and 3) == 2 && (composer as m0.p_2).D()) {
            composer.P()
        } else {
            val cardModifier = androidx.compose.foundation.layout.d_2.q(
                androidx.compose.foundation.layout.a_2.p(y0.m_2.Companion),
                130f,
                240f,
            )
            val impl = composer as m0.p_2
            impl.V(-1528295559)
            val statesChanged = impl.f(selectedColors) or impl.f(unselectedColors)
            var block = impl.L()
            val empty = m0.k_2.b
            // The layer block is rebuilt only when either color state reports a change or the slot
            // is still empty. Otherwise the cached block is reused.
            if (statesChanged || block === empty) {
                block = a0.n1_2(selectedColors, 8, unselectedColors)
                impl.h0(block)
            }
            @Suppress("UNCHECKED_CAST")
            val layerBlock = block as Function1<Any?, Unit>
            impl.r(false)
            val layered = androidx.compose.ui.graphics.a_2.a(cardModifier, layerBlock)
            val corner = 16f
            val rectangle = e1.c1_2.a
            val cardContent = androidx.compose.foundation.layout.a_2.k(
                n2.c_2.k(a0.h1_2.u(corner, layered, background, rectangle), 1f, palette.border, e0.e_2.a(corner)),
                4f,
            )
            impl.V(-483455358)
            val columnPolicy = x.r_2.a(x.h.c, y0.a_2.m, impl)
            impl.V(-1323940314)
            val columnHash = impl.P
            val columnLocals = impl.n()
            val columnFactory = t1.i_2.b
            val columnContent = r1.z0_2.h(cardContent)
            impl.Y()
            if (impl.O) {
                impl.m(columnFactory)
            } else {
                impl.k0()
            }
            m0.q_2.R(t1.i_2.e, columnPolicy, impl)
            m0.q_2.R(t1.i_2.d, columnLocals, impl)
            val columnSetHash = t1.i_2.f
            if (impl.O || impl.L() != columnHash) {
                p8.a_2.s(columnHash, impl, columnHash, columnSetHash)
            }
            p8.a_2.w(impl, columnContent, impl, 0, 2058660585)
            impl.V(-1528295041)
            // An empty options list yields a column with no rows.
            for (option in options) {
                val value = option.value
                val requiredTier = option.requiredTier
                // Selection matches by value alone, so options sharing the selected value all
                // render as selected.
                val selected = value == selectedValue
                // Locked when the option needs a higher tier than the current one.
                val locked: Boolean
                // Locked cases are PRO while currentTier is FREE, and ULTRA while currentTier is
                // anything but ULTRA, null included. A PRO option with currentTier null is not
                // locked, and a null requiredTier never is.
                if (requiredTier != null) {
                    if (requiredTier != SubscriptionTier.PRO || currentTier != SubscriptionTier.FREE) {
                        locked = !(requiredTier != SubscriptionTier.ULTRA || currentTier == SubscriptionTier.ULTRA)
                    } else {
                        locked = true
                    }
                } else {
                    locked = false
                }
                impl.V(-1006577124)
                var interaction = impl.L()
                // Created once for this slot and kept on later passes, since no inputs are
                // checked.
                if (interaction === empty) {
                    interaction = p8.a_2.r(impl)
                }
                val interactionSource = interaction as w.k_2
                impl.r(false)
                val companion = y0.m_2.Companion
                val rowWidth = androidx.compose.foundation.layout.d_2.e(companion, 1.0f)
                val rowCorner = 10f
                val clipped = d7.b1_2.u(rowWidth, e0.e_2.a(rowCorner))
                // Restored at the end of the loop body, so the next row starts from
                // palette.surface again.
                val previousBackground = background
                if (selected) {
                    background = palette.selectedSurface
                }
                val rowBackground = androidx.compose.foundation.a_2.b(clipped, background, rectangle)
                impl.V(-1006576533)
                // The click handler is rebuilt when the locked state, option, onSelect or
                // onUpgradeClick changes. Otherwise the stored handler is reused.
                val handlerChanged = impl.g(locked) or impl.f(option) or impl.h(onSelect) or impl.h(onUpgradeClick)
                var handler = impl.L()
                if (handlerChanged || handler === empty) {
                    handler = d7.s6_2(locked, option, onSelect, onUpgradeClick, menuState, 1)
                    impl.h0(handler)
                }
                val onClick = handler as i9.a_2
                impl.r(false)
                val rowModifier = androidx.compose.foundation.layout.a_2.l(
                    androidx.compose.foundation.a_2.d(rowBackground, interactionSource, null, false, null, onClick, 28),
                    14f,
                    rowCorner,
                )
                impl.V(693286680)
                val rowPolicy = x.z0_2.a(x.h.f, y0.a_2.k, impl)
                impl.V(-1323940314)
                val rowHash = impl.P
                val rowLocals = impl.n()
                val rowFactory = t1.i_2.b
                val rowContent = r1.z0_2.h(rowModifier)
                impl.Y()
                if (impl.O) {
                    impl.m(rowFactory)
                } else {
                    impl.k0()
                }
                m0.q_2.R(t1.i_2.e, rowPolicy, impl)
                m0.q_2.R(t1.i_2.d, rowLocals, impl)
                val rowSetHash = t1.i_2.f
                if (impl.O || impl.L() != rowHash) {
                    p8.a_2.s(rowHash, impl, rowHash, rowSetHash)
                }
                p8.a_2.w(impl, rowContent, impl, 0, 2058660585)
                // Selection takes priority, so a selected locked option shows selectedText, not
                // lockedText.
                val textColor = if (selected) palette.selectedText else if (locked) palette.lockedText else palette.text
                val fontSize = n2.a0_2.C(14)
                val fontWeight = if (selected) g2.d0.q else g2.d0.o
                k0.v2_2.b(
                    option.label,
                    androidx.compose.foundation.layout.a_2.o(companion, 0.0f, 0.0f, if (requiredTier != null) 8f else 0f, 0.0f, 11),
                    textColor, fontSize, fontWeight, null, 0L, null, 0L, 0, false, 1, 0, null, impl, 3072, 3072, 122832,
                )
                impl.V(-25390229)
                // Any non-null tier other than ULTRA, FREE included, shows ProBadge.
                if (requiredTier != null) {
                    if (requiredTier == SubscriptionTier.ULTRA) {
                        impl.V(1340557217)
                        UltraBadge(null, null, n2.a0_2.C(9), impl, 384, 3)
                        impl.r(false)
                    } else {
                        impl.V(1340557330)
                        ProBadge(null, null, n2.a0_2.C(9), impl, 384, 3)
                        impl.r(false)
                    }
                }
                p8.a_2.x(impl, false, false, true, false)
                impl.r(false)
                background = previousBackground
            }
            p8.a_2.x(impl, false, false, true, false)
            impl.r(false)
        }
        return Unit
    }
}
