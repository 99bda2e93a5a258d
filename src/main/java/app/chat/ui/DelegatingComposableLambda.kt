/*
 * Wraps a call to one of two composables in a two-argument lambda: kind 0 calls Dimensions with
 * the stored value, and any other kind calls ModelManager.
 */
package app.chat.ui

import app.dimensions.DimensionsKt
import app.models.ModelManagerKt
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

class DelegatingComposableLambda(
    @JvmField val value: Int,
    @JvmField val changedFlags: Int,
    @JvmField val kind: Int,
) : Lambda<Any?>(2),
    Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val kind = this.kind
        val composer = p1 as m0.l_2
        (p2 as Number).toInt()
        // Both branches OR bit 0 into changedFlags before m0.q_2.S. A negative kind also lands in
        // the ModelManager branch. The result is always Unit.
        when (kind) {
            0 -> {
                val tempChanged = m0.q_2.S(changedFlags or 1)
                DimensionsKt.Dimensions(value, composer, tempChanged)
            }

            else -> {
                val tempChanged = m0.q_2.S(changedFlags or 1)
                ModelManagerKt.ModelManager(value, composer, tempChanged)
            }
        }
        return Unit
    }
}
