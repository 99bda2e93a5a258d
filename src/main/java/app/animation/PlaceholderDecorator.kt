package app.animation

import kotlin.jvm.internal.Lambda

/**
 * Decorates the text field with a placeholder label, shown while the text is empty
 * and [showPlaceholder] is off.
 */
class PlaceholderDecorator(
    private val text: String,
    private val showPlaceholder: Boolean,
    private val label: String,
    private val color: Long,
) : Lambda<Unit>(3), Function3<i9.m_2, m0.l_2, Int, Unit> {
    override fun invoke(innerTextField: i9.m_2, composer: m0.l_2, changed: Int): Unit {
        var intValue = changed
        // Bits 1–2 (values 2 and 4) describe innerTextField. When both are clear, they are filled
        // in from h(innerTextField): 4 if it returns true, 2 otherwise.
        if ((intValue and 6) == 0) {
            intValue = intValue or (if ((composer as m0.p_2).h(innerTextField)) 4 else 2)
        }
        // Mask 19 keeps bits 0, 1 and 4, so both 18 and 22 match. Only then, and only if D() is
        // true, does P() run instead of building the box.
        if ((intValue and 19) == 18 && (composer as m0.p_2).D()) {
            composer.P()
        } else {
            val boxModifier = androidx.compose.foundation.layout.d_2.e(y0.m_2.Companion, 1.0f)
            val impl = composer as m0.p_2
            impl.V(733328855)
            val boxPolicy = x.m_2.c(y0.a_2.e, false, impl)
            impl.V(-1323940314)
            val hash = impl.P
            val locals = impl.n()
            val factory = t1.i_2.b
            val boxContent = r1.z0_2.h(boxModifier)
            impl.Y()
            // Exactly one of m(factory) or k0() runs per pass, chosen by impl.O.
            if (impl.O) {
                impl.m(factory)
            } else {
                impl.k0()
            }
            m0.q_2.R(t1.i_2.e, boxPolicy, impl)
            m0.q_2.R(t1.i_2.d, locals, impl)
            val setHash = t1.i_2.f
            // The hash is written again on the impl.O pass, or when the stored value no longer
            // matches.
            if (impl.O || impl.L() != hash) {
                p8.a_2.s(hash, impl, hash, setHash)
            }
            p8.a_2.t(0, boxContent, m0.f2_2(impl), impl, 2058660585)
            impl.V(-157571178)
            // The label is drawn only when both conditions hold. Any typed text, or
            // showPlaceholder being on, hides it.
            if (text.isEmpty() && !showPlaceholder) {
                val fontSize = n2.a0_2.C(16)
                val lineHeight = n2.a0_2.C(22)
                val platformStyle = b2.v_2()
                val lineHeightStyle = m2.t_2(m2.p_2.a, 17)
                val style = b2.d0(0L, 0L, null, null, 0L, 0, lineHeight, platformStyle, lineHeightStyle, 15073279)
                k0.v2_2.b(label, null, color, fontSize, null, null, 0L, null, 0L, 0, false, 0, 0, style, impl, 3072, 0, 65522)
            }
            impl.r(false)
            // Mask 14 passes bits 1–3, the ones describing innerTextField; for example, 22 gives
            // 6.
            g0.e_2.t(intValue and 14, innerTextField, impl, false, true)
            impl.r(false)
            impl.r(false)
        }
        return Unit
    }
}
