/*
 * Captures one set of arguments and, when invoked with a composer, passes them to d7.b1_2.k in
 * case 0 or to k0.y_2.a in any other case. Both branches set the lowest bit of composed and
 * forward mask unchanged.
 */
package app.animation

import kotlin.jvm.internal.Lambda

/** Restart lambda shared by two divider-like composables; the case index picks which one is re-invoked. */
class SwitchedComposableLambda(
    private val modifier: y0.m_2,
    private val width: Float,
    private val color: Long,
    private val composed: Int,
    private val mask: Int,
    polymorphicCase: Int,
) : Lambda<Any?>(2), i9.m_2 {

    /**
     * Fixed at construction, so a given instance always replays the same branch.
     */
    private val caseIndex = polymorphicCase

    override fun invoke(o1: Any?, o2: Any?): Any? {
        val composer = o1 as m0.l_2
        (o2 as Number).toInt()
        return when (caseIndex) {
            0 -> {
                val changed0 = m0.q_2.S(composed or 1)
                val changed1 = mask
                d7.b1_2.k(modifier, width, color, composer, changed0, changed1)
                Unit
            }

            else -> {
                val changed0 = m0.q_2.S(composed or 1)
                val changed1 = mask
                k0.y_2.a(modifier, width, color, composer, changed0, changed1)
                Unit
            }
        }
    }
}
