/*
 * Dispatches a two-argument lambda to one of several composables that take only the stored
 * modifier, chosen by kind. Kinds 0 to 3, and any kind outside 0 to 4, pass a fixed value through
 * m0.q_2.S. Kind 4 is the default of the one-argument constructor and can skip Icon entirely.
 */
package app.chat.ui

import app.icons.IconKt
import app.placeholder.PlaceholderKt
import app.widgets.WidgetsKt
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

/** Composes one of several modifier-only composables, chosen by [kind]. */
class MultiCompositionLambda private constructor(
    @JvmField val modifier: y0.m_2,
    @JvmField val kind: Int,
) : Lambda<Any?>(2),
    Function2<Any?, Any?, Any?> {
    constructor(modifier: y0.m_2) : this(modifier, 4)

    // The second argument is not used.
    constructor(modifier: y0.m_2, changed: Int, kind: Int) : this(modifier, kind)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                val context = p1 as m0.l_2
                (p2 as Number).toInt()
                val changed = m0.q_2.S(1)
                ComposeKt.Decoration(modifier, context, changed)
            }

            1 -> {
                val context = p1 as m0.l_2
                (p2 as Number).toInt()
                val changed = m0.q_2.S(1)
                HeaderKt.Header(modifier, context, changed)
            }

            2 -> {
                val context = p1 as m0.l_2
                (p2 as Number).toInt()
                val changed = m0.q_2.S(1)
                WidgetsKt.Widget(modifier, context, changed)
            }

            3 -> {
                val context = p1 as m0.l_2
                (p2 as Number).toInt()
                // Placeholder alone gets 7 passed to m0.q_2.S, where the other kinds use 1.
                val changed = m0.q_2.S(7)
                PlaceholderKt.Placeholder(modifier, context, changed)
            }

            4 -> {
                val context = p1 as m0.l_2
                // Kind 4 tests p2 masked with 0xb against 2 together with D(). When both hold,
                // only P() runs and Icon is not called. Otherwise Icon is wrapped between V and
                // r(false) and gets 0 as its last argument.
                if (((p2 as Number).toInt() and 0xb) == 2 && (context as m0.p_2).D()) {
                    (context as m0.p_2).P()
                } else {
                    val composerImpl = context as m0.p_2
                    composerImpl.V(1275643845)
                    IconKt.Icon(modifier, composerImpl, 0)
                    composerImpl.r(false)
                }
            }

            else -> {
                val context = p1 as m0.l_2
                (p2 as Number).toInt()
                val changed = m0.q_2.S(1)
                IconKt.Icon(modifier, context, changed)
            }
        }
        return Unit
    }
}
