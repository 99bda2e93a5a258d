/*
 * Holds a receiver and an argument, and when invoked with a composer and an int, dispatches by
 * caseId to one of sixteen calls, casting receiver and arg to the types that case expects. Most
 * cases pass flags with its lowest bit set through m0.q_2.S. Cases 1, 14 and the else branch
 * instead pass flags as the leading value and S(65), and case 0 passes a plain 64. Only case 0
 * reads the incoming int.
 */
package app.lambdas

import com.veldafen.ai.data.security.AppLockManager
import com.veldafen.ai.domain.model.Notebook
import java.util.Arrays
import kotlin.jvm.internal.Lambda

class ComposableLambdaWrapper(
    @JvmField val flags: Int,
    @JvmField val caseId: Int,
    @JvmField val receiver: Any?,
    @JvmField val arg: Any?
) : Lambda<Unit>(2), Function2<Any?, Any?, Unit> {

    /**
     * Fixes caseId at 0, the ItemContentProvider case.
     */
    constructor(flags: Int, receiver: ItemContentProvider, arg: Any?) : this(flags, 0, receiver, arg)

    constructor(receiver: ItemContentProvider, flags: Int, arg: Any?, ignored: Int, caseId: Int) : this(
        flags, caseId, receiver, arg
    )

    @Suppress("UNCHECKED_CAST")
    override fun invoke(o1: Any?, o2: Any?) {
        val composer = o1 as m0.l_2
        val changed = (o2 as Number).toInt()
        when (caseId) {
            0 -> {
                // Masking with 0xb keeps bits 0, 1 and 3, so changed 2 or 6 qualifies and 3 does
                // not. Only then, and only if D() is true, P() replaces the itemContent call.
                if ((changed and 0xb) == 2 && (composer as m0.p_2).D()) {
                    composer.P()
                } else {
                    (receiver as ItemContentProvider).itemContent(flags, arg, composer, 64)
                }
            }
            1 -> {
                (receiver as b0.q_2).e(flags, arg, composer, m0.q_2.S(65))
            }
            2 -> {
                d7.y0_2.r(receiver as () -> Unit, arg as y0.m_2, composer, m0.q_2.S(flags or 1))
            }
            3 -> {
                f0.h.a(receiver as b2.f_2, arg as List<Nothing>, composer, m0.q_2.S(flags or 1))
            }
            4 -> {
                g7.w1_2.h(receiver as String, arg as y0.m_2, composer, m0.q_2.S(flags or 1))
            }
            5 -> {
                me.d_2.k(receiver as Notebook, arg as (m0.l_2, Int) -> Unit, composer, m0.q_2.S(flags or 1))
            }
            6 -> {
                k9.b_2.b(receiver as AppLockManager, arg as y0.m_2, composer, m0.q_2.S(flags or 1))
            }
            7 -> {
                k7.o_2.i(receiver as String, arg as (Any?) -> Unit, composer, m0.q_2.S(flags or 1))
            }
            8 -> {
                val values = receiver as Array<m0.v1<*>>
                // Arrays.copyOf gives the callee its own array, so later writes to the receiver
                // array do not reach it.
                m0.q_2.b(Arrays.copyOf(values, values.size), arg as (m0.l_2, Int) -> Unit, composer, m0.q_2.S(flags or 1))
            }
            9 -> {
                m0.q_2.a(receiver as m0.v1<*>, arg as (m0.l_2, Int) -> Unit, composer, m0.q_2.S(flags or 1))
            }
            10 -> {
                n2.i_2.b(receiver as r2.q_2, arg as u0.a_2, composer, m0.q_2.S(flags or 1))
            }
            11 -> {
                n2.i_2.f(receiver as y0.m_2, arg as u0.a_2, composer, m0.q_2.S(flags or 1))
            }
            12 -> {
                n2.q_2.F(receiver as y0.m_2, arg as (Any?) -> Unit, composer, m0.q_2.S(flags or 1))
            }
            13 -> {
                (receiver as u0.a_2).f(arg, composer, m0.q_2.S(flags) or 1)
            }
            14 -> {
                (receiver as y.j_2).e(flags, arg, composer, m0.q_2.S(65))
            }
            else -> {
                (receiver as z.o_2).e(flags, arg, composer, m0.q_2.S(65))
            }
        }
    }
}
