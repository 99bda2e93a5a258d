/*
 * Captures the arguments of one InputTextField call and repeats that call with the composer it is
 * invoked with, always returning Unit.
 */
package app.animation

import app.fields.InputTextField
import kotlin.jvm.internal.Lambda

/** Restart lambda that re-invokes [InputTextField] with the captured arguments. */
class OptionFieldLambda(
    private val text: String,
    private val onValueChange: Function1<String, Unit>,
    private val label: String,
    private val color: Long,
    private val disabledColor: Long,
    private val errorColor: Long,
    private val enabled: Boolean,
    private val modifier: y0.m_2,
    private val horizontalPadding: Float,
    private val verticalPadding: Float,
    private val placeholder: String,
    private val labelColor: Long,
    changed: Int,
) : Lambda<Any?>(2), i9.m_2 {
    override fun invoke(o1: Any?, o2: Any?): Any? {
        val composer = o1 as m0.l_2
        (o2 as Number).toInt()
        // The flags passed along are computed from the constant 1 on every replay, so every replay
        // passes the same value.
        val changed = m0.q_2.S(1)
        InputTextField(text, onValueChange, label, color, disabledColor, errorColor, enabled, modifier, horizontalPadding, verticalPadding, placeholder, labelColor, composer, changed)
        return Unit
    }
}
