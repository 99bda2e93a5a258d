package app.notebook.ui

import kotlin.jvm.functions.Function0

/**
 * kind is fixed by the constructor used (0 to 3) and picks the invoke branch; source and target
 * are cast back to that constructor's types.
 */
class QuizActionLambda private constructor(val kind: Int, val count: Int, val source: Any, val target: Any) : Function0<Any?> {
    constructor(count: Int, source: m0.i1_2, target: m0.a1_2<Boolean>) : this(1, count, source, target) {}

    constructor(target: ic.e_2, source: b0.n0_2, count: Int) : this(2, count, source, target) {}

    constructor(target: w0.x_2<Int, Int>, count: Int, source: m0.i1_2) : this(0, count, source, target) {}

    constructor(count: Int, target: String, source: xc.b0_2) : this(3, count, source, target) {}

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val map = target as w0.x_2<Int, Int>
                val indexState = source as m0.i1_2
                val entries = quizEntries
                // Overwrites any count stored earlier for the same index.
                map.put(indexState.h(), count)
                return kotlin.Unit
            }
            // With count 5 at index 4, 4 + 1 >= 5 marks finished and the index stays 4.
            1 -> {
                val indexState = source as m0.i1_2
                val entries = quizEntries
                // Past the last question: mark finished, otherwise advance
                if ((indexState.h() + 1) >= count) (target as m0.a1_2<Boolean>).value = true
                else indexState.i(indexState.h() + 1)
                return kotlin.Unit
            }
            2 -> {
                dc.h0_2.w(target as ic.e_2, null, b0.h0_2(source as b0.n0_2, count, null, 2), 3)
                return kotlin.Unit
            }
        }
        // Kind 3 lands here: names are target + "." + e[i], so e needs at least count entries.
        val descriptors = arrayOfNulls<vc.g_2>(count)
        var i = 0
        while (i < count) {
            descriptors[i] = n2.v_2.M((target as String) + ("." + (source as xc.b0_2).e[i]), vc.k_2.e, arrayOf<vc.g_2>())
            i++
        }
        return descriptors
    }
}
