/*
 * Holds fifteen values captured at construction and, when invoked with two arguments, forwards
 * fourteen of them in declared order to k0.j0_2.b. composer is cast to m0.l_2 and passed along;
 * the second argument, changed, is ignored. The last argument is derived from the stored
 * changedFlags instead of the incoming one.
 */
package app.compose.state

import kotlin.jvm.internal.Lambda

class ThemedContentLambda(
    @JvmField val modifier: y0.m_2,
    @JvmField val bodyContent: i9.m_2,
    @JvmField val placeholder: Function3<*, *, *, *>,
    @JvmField val label: i9.m_2,
    @JvmField val leadingContent: i9.m_2,
    @JvmField val trailingContent: i9.m_2,
    @JvmField val prefix: i9.m_2,
    @JvmField val suffix: i9.m_2,
    @JvmField val enabled: Boolean,
    @JvmField val fraction: Float,
    @JvmField val callback: Function1<*, *>,
    @JvmField val containerContent: u0.a_2,
    @JvmField val supportingText: i9.m_2,
    @JvmField val padding: x.s0_2,
    @JvmField val changedFlags: Int
) : Lambda<Any>(2), i9.m_2 {
    override fun invoke(composer: Any?, changed: Any?): Any {
        // The stored flags have their lowest bit forced on before going through m0.q_2.S, and that
        // result becomes the final argument.
        val flags = m0.q_2.S(changedFlags or 1)
        k0.j0_2.b(
            modifier,
            bodyContent,
            placeholder,
            label,
            leadingContent,
            trailingContent,
            prefix,
            suffix,
            enabled,
            fraction,
            callback,
            containerContent,
            supportingText,
            padding,
            composer as m0.l_2,
            flags
        )
        // The forwarded call's result is not used; Unit is always returned.
        return Unit
    }
}
