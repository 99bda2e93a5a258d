/*
 * Wraps a JLatexMath drawable in a one-argument lambda that either builds a view for it or
 * refreshes a view that already exists. Either way, setLatexDrawable receives the same stored
 * drawable.
 */
package app.chat.ui

import android.content.Context
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda
import ru.noties.jlatexmath.JLatexMathDrawable
import ru.noties.jlatexmath.JLatexMathView

/** Mode 0 creates a view for the drawable, any other mode updates an existing view. */
class LatexDrawableBinder(
    @JvmField val drawable: JLatexMathDrawable,
    @JvmField val mode: Int,
) : Lambda<Any?>(1),
    Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (mode) {
            0 -> {
                val context = p1 as Context
                val view = JLatexMathView(context)
                view.setLatexDrawable(drawable)
                return view
            }

            else -> {
                // Any mode other than 0 expects a JLatexMathView, so passing a Context here throws
                // ClassCastException. This branch returns Unit, while mode 0 returns the new view.
                val jLatexMathView = p1 as JLatexMathView
                jLatexMathView.setLatexDrawable(drawable)
                return Unit
            }
        }
    }
}
