/*
 * Wraps one of three deferred calls that each take a composer and an int, and the constructor used
 * picks which one by fixing caseId at 0, 1 or 2. Each constructor stores its own argument types in
 * owner, label and payload. invoke casts its first argument to m0.l_2, only converts the second to
 * Int and does not use it, and forwards the stored values. It passes changed with its lowest bit
 * set through m0.q_2.S, or flags in case 2, where changed goes through as given.
 */
package app.lambdas

import kotlin.jvm.internal.Lambda

class ComposableActionWrapper private constructor(
    @JvmField val caseId: Int,
    @JvmField val owner: Any?,
    @JvmField val label: Any?,
    @JvmField val flags: Int,
    @JvmField val changed: Int,
    @JvmField val payload: Any?
) : Lambda<Unit>(2), Function2<Any?, Any?, Unit> {

    constructor(owner: ItemContentProvider, label: Any?, flags: Int, payload: Any?, changed: Int) : this(
        0, owner, label, flags, changed, payload
    )

    constructor(owner: Function0<*>, label: Function1<*, *>, payload: Function1<*, *>, flags: Int, changed: Int) : this(
        2, owner, label, flags, changed, payload
    )

    constructor(label: Any?, flags: Int, owner: ProvideState, payload: u0.a_2, changed: Int) : this(
        1, owner, label, flags, changed, payload
    )

    @Suppress("UNCHECKED_CAST")
    override fun invoke(o1: Any?, o2: Any?) {
        val composer = o1 as m0.l_2
        (o2 as Number).toInt()
        when (caseId) {
            0 -> {
                me.d_2.m(owner as ItemContentProvider, label, flags, payload, composer, m0.q_2.S(changed or 1))
            }
            1 -> {
                a.a_2.f(label, flags, owner as ProvideState, payload as u0.a_2, composer, m0.q_2.S(changed or 1))
            }
            else -> {
                k7.b2_2.a(owner as () -> Unit, label as (Any?) -> Unit, payload as (Any?) -> Unit, composer, m0.q_2.S(flags or 1), changed)
            }
        }
    }
}
