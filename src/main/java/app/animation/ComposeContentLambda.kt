package app.animation

import content.SequencePadder
import hashing.HashCombiner
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.Lambda
import nodes.ComposeNodeFactory

/**
 * Composable lambdas selected by [caseIndex]: the first two place the inner content
 * in a full-width box, the third draws the default indicator with white colors.
 */
class ComposeContentLambda(
    arity: Int,
    @JvmField val caseIndex: Int
) : Lambda<Unit>(arity), Function3<Any?, Any?, Any?, Unit> {

    companion object {
        @JvmField
        val paddedContent = ComposeContentLambda(3, 0)

        @JvmField
        val innerContent = ComposeContentLambda(3, 1)

        @JvmField
        val progressContent = ComposeContentLambda(3, 2)
    }

    /**
     * Any caseIndex other than 0 or 1 runs the indicator branch, and cases 0 and 1 run the same
     * code. Each cast below throws ClassCastException on an argument of the wrong type.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Unit = when (caseIndex) {
        // ------------------------------------------------------------
        // paddedContent  –  inner content in a full-width box
        // ------------------------------------------------------------
        0 -> {
            val content = p1 as SequencePadder
            val composer = p2 as m0.l_2
            val bitmask = (p3 as Number).toInt()

            var mask = bitmask
            // When neither bit 2 nor bit 4 is set, exactly one of them is added from h(content).
            // For example, bitmask 0 becomes 4 if h returns true and 2 otherwise.
            if ((mask and 6) == 0) {
                mask = mask or if ((composer as m0.p_2).h(content)) 4 else 2
            }

            // This holds only when bits 2 and 16 are set and bits 1 and 4 are clear. For example,
            // 18 matches, while 20 gives 20 and 19 = 16 and does not.
            if ((mask and 19) == 18 && (composer as m0.p_2).D()) {
                composer.P()
            } else {
                val contentModifier = androidx.compose.foundation.layout.d_2.e(y0.m_2.Companion, 1.0f)

                val layoutGroup = composer as m0.p_2
                layoutGroup.V(733328855)
                val policy = x.m_2.c(y0.a_2.g, false, layoutGroup)
                layoutGroup.V(-1323940314)

                val currentCompositeKey = layoutGroup.P
                val localMap = layoutGroup.n()

                val factory = t1.i_2.b
                val materializedModifier = r1.z0_2.h(contentModifier)

                layoutGroup.Y()

                if (layoutGroup.O) {
                    layoutGroup.m(factory)
                } else {
                    layoutGroup.k0()
                }

                m0.q_2.R(t1.i_2.e, policy, layoutGroup)
                m0.q_2.R(t1.i_2.d, localMap, layoutGroup)

                val setter = t1.i_2.f
                // This is skipped only when O is false and L() already equals currentCompositeKey.
                if (layoutGroup.O ||
                    layoutGroup.L() != currentCompositeKey
                ) {
                    ComposeNodeFactory.rememberAndGetValue(
                        currentCompositeKey,
                        layoutGroup,
                        currentCompositeKey,
                        setter
                    )
                }

                ComposeNodeFactory.invokeWithIndex(
                    0,
                    materializedModifier,
                    m0.f2_2(layoutGroup),
                    layoutGroup,
                    2058660585
                )

                // Only bits 2, 4 and 8 of the adjusted mask are passed on. For example, 22 and 14
                // = 6.
                HashCombiner.invokeContent(
                    mask and 14,
                    content,
                    layoutGroup,
                    false,
                    true
                )

                // There is one r(false) call for each of the two V(...) calls made above in this
                // branch.
                layoutGroup.r(false)
                layoutGroup.r(false)
            }
            Unit
        }

        // ------------------------------------------------------------
        // innerContent  –  inner content in a full-width box
        // ------------------------------------------------------------
        1 -> {
            val content = p1 as SequencePadder
            val composer = p2 as m0.l_2
            val bitmask = (p3 as Number).toInt()

            var mask = bitmask
            // Same bit rule as case 0: a missing 2/4 pair is filled in from h(content).
            if ((mask and 6) == 0) {
                mask = mask or if ((composer as m0.p_2).h(content)) 4 else 2
            }

            // Same test as case 0: bits 2 and 16 set, bits 1 and 4 clear.
            if ((mask and 19) == 18 && (composer as m0.p_2).D()) {
                composer.P()
            } else {
                val contentModifier = androidx.compose.foundation.layout.d_2.e(y0.m_2.Companion, 1.0f)

                val layoutGroup = composer as m0.p_2
                layoutGroup.V(733328855)
                val policy = x.m_2.c(y0.a_2.g, false, layoutGroup)
                layoutGroup.V(-1323940314)

                val currentCompositeKey = layoutGroup.P
                val localMap = layoutGroup.n()

                val factory = t1.i_2.b
                val materializedModifier = r1.z0_2.h(contentModifier)

                layoutGroup.Y()

                if (layoutGroup.O) {
                    layoutGroup.m(factory)
                } else {
                    layoutGroup.k0()
                }

                m0.q_2.R(t1.i_2.e, policy, layoutGroup)
                m0.q_2.R(t1.i_2.d, localMap, layoutGroup)

                val setter = t1.i_2.f
                if (layoutGroup.O ||
                    layoutGroup.L() != currentCompositeKey
                ) {
                    ComposeNodeFactory.rememberAndGetValue(
                        currentCompositeKey,
                        layoutGroup,
                        currentCompositeKey,
                        setter
                    )
                }

                ComposeNodeFactory.invokeWithIndex(
                    0,
                    materializedModifier,
                    m0.f2_2(layoutGroup),
                    layoutGroup,
                    2058660585
                )

                HashCombiner.invokeContent(
                    mask and 14,
                    content,
                    layoutGroup,
                    false,
                    true
                )

                // There is one r(false) call for each of the two V(...) calls in this branch.
                layoutGroup.r(false)
                layoutGroup.r(false)
            }
            Unit
        }

        // ------------------------------------------------------------
        // progressContent  –  default indicator with white colors
        // ------------------------------------------------------------
        else -> {
            val it = p1 as k0.y1_2
            val composer = p2 as m0.l_2
            val bitmask = (p3 as Number).toInt()

            // 0x11 is 17, so this needs bit 16 set and bit 1 clear. For example, 16 matches and 17
            // does not.
            if ((bitmask and 0x11) == 16 && (composer as m0.p_2).D()) {
                composer.P()
            } else {
                val progressDefaults = k0.o1_2
                val slotTable = composer as m0.p_2
                slotTable.V(-719500790)

                // remembered interaction source, created on first composition
                val current = slotTable.L()
                // The reused value must be a w.k_2, or the cast throws.
                val interactionSource: w.k_2 =
                    (if (current === m0.k_2.b) {
                        ComposeNodeFactory.rememberEmpty(slotTable)
                    } else {
                        current
                    }) as w.k_2

                // This closes the group opened by V(-719500790), so the one V and one r(false)
                // stay paired.
                slotTable.r(false)

                val stateFlags = progressDefaults.e(e1.y_2.c, 0L, 0L, slotTable, 1022)

                progressDefaults.a(
                    interactionSource,
                    null,
                    stateFlags,
                    false,
                    0L,
                    slotTable,
                    196614,
                    26
                )
            }
            Unit
        }
    }
}
