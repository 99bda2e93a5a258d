/*
 * Captures the arguments of one ActionButton call and repeats that call each time it is invoked
 * with a composer and an integer, returning Unit.
 */
package app.animation

import app.cache.BoundaryClassifier
import kotlin.jvm.internal.Lambda

/** Restart lambda that re-invokes [BoundaryClassifier.ActionButton] with the captured arguments. */
class InputFieldLambda(
    private val onAction: i9.a_2,
    private val modifier: y0.m_2,
    private val enabled: Boolean,
    private val focused: Boolean,
    private val weight: Float,
    private val colors: ControllerCompanion,
    private val text: String,
    private val content: i9.m_2,
    private val composed: Int,
    private val mask: Int,
) : Lambda<Any?>(2), i9.m_2 {
    override fun invoke(o1: Any?, o2: Any?): Any? {
        val composer = o1 as m0.l_2
        (o2 as Number).toInt()
        // The lowest bit of the captured composed value is set before conversion, while mask is
        // passed through unchanged.
        val changed = m0.q_2.S(composed or 1)
        BoundaryClassifier.ActionButton(onAction, modifier, enabled, focused, weight, colors, text, content, composer, changed, mask)
        return Unit
    }
}
