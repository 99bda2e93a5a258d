/*
 * Nine Compose lambda bodies are grouped behind one three-argument invoke. caseIndex picks the
 * body, and captured0 is cast to whatever type that body expects, so a mismatched capture fails
 * with a ClassCastException only when invoke runs. The three arguments change meaning per case: a
 * scope or modifier, then the composer, then changed flags in the composing cases, or a measure
 * scope, a measurable and constraints in the layout cases 2 and 5. Case 3 prepares a p1_2 helper
 * and returns a modifier whose layout runs case 2 with that helper, so those two cases work
 * together. Cases 0, 1 and 7 return Unit.
 */
package com.veldafen.ai

import app.lambdas.h1_2
import applock.AppLockUi
import com.veldafen.ai.data.security.AppLockManager
import app.chat.ui.b1_2
import e1.c1_2
import f0.f1_2
import f0.p1_2
import app.compose.data.d0
import h0.e0_2
import h0.o0_2
import h0.r0_2
import app.compose.state.v2_2
import kotlin.jvm.internal.Lambda
import app.ai.tasks.a1_2
import app.ai.tasks.f2_2
import app.ai.tasks.u0_2
import app.ai.tasks.x2_2
import r1.k0_2
import r1.n0_2
import r1.z0_2
import s.g1_2
import u1.n1_2
import v8.c0_2
import x.j0_2

/**
 * Lambdas Compose regroupées : [caseIndex] choisit le corps exécuté et [captured0]
 * porte la valeur capturée par ce corps.
 */
class ComposeContentLambda(
    @JvmField val caseIndex: Int,
    @JvmField val captured0: Any,
) : Lambda<Any>(3), Function3<Any?, Any?, Any?, Any> {
    /**
     * Any caseIndex outside 0 to 8, including a negative value, reaches the else body, which
     * expects an x.g1_2 capture.
     */
    override fun invoke(composableScope: Any?, composer: Any?, changed: Any?): Any {
        when (caseIndex) {
            0 -> {
                val composer1 = composer as m0.l_2
                // Case 0 ignores the scope and the flags and always composes. It needs captured0
                // to be a MainActivity and passes its AppLockManager with the full-size modifier
                // and the flags AppLockManager.$stable or 0x30.
                val appLockManager = (captured0 as MainActivity).getAppLockManager()
                val companion = y0.m_2.Companion
                val fillMaxSize = androidx.compose.foundation.layout.d_2.c
                companion.j(fillMaxSize)
                AppLockUi.AppLockScreen(appLockManager, fillMaxSize, composer1, AppLockManager.`$stable` or 0x30)
                return Unit
            }
            1 -> {
                val composer0 = composer as m0.l_2
                val changed0 = (changed as Number).toInt()
                // Skip check on two bits. For example, changed0 = 16 gives 16 and 0x11 = 16, so
                // the body is skipped if D() returns true. Changed0 = 17 gives 17, so the body
                // always composes.
                if ((changed0 and 0x11) == 16) {
                    val skipComposer = composer0 as m0.p_2
                    if (skipComposer.D()) {
                        skipComposer.P()
                        return Unit
                    }
                }
                val companion = y0.m_2.Companion
                // The outer box spans the full width (fraction 1.0) and gets padding 8 for both
                // arguments of l. Its alignment comes from y0.a_2.e.
                val fillWidth = androidx.compose.foundation.layout.d_2.e(companion, 1.0f)
                val padding = 8f
                val modifier = androidx.compose.foundation.layout.a_2.l(fillWidth, padding, padding)
                // captured0 must be an x2_2 whose value is the optional text shown at the bottom
                // of this case.
                val textState = captured0 as x2_2
                val composer1 = composer0 as m0.p_2
                // Each of the three nested nodes in this case repeats the same order. First come
                // V, a read of the key hash P and n(), then Y, then m(factory) when O is true or
                // k0() otherwise. Next come the two R calls, the hash block when O is true or L()
                // differs, and finally w.
                composer1.V(733328855)
                val measurePolicy = x.m_2.c(y0.a_2.e, false, composer1)
                composer1.V(-1323940314)
                val currentCompositeKeyHash = composer1.P
                val compositionLocalMap = composer1.n()
                val factory = t1.i_2.b
                val materializeModifier = z0_2.h(modifier)
                composer1.Y()
                if (composer1.O) {
                    composer1.m(factory)
                } else {
                    composer1.k0()
                }

                val setMeasurePolicy = t1.i_2.e
                m0.q_2.R(
                    setMeasurePolicy,
                    measurePolicy,
                    composer1
                )
                val setCompositionLocalMap = t1.i_2.d
                m0.q_2.R(
                    setCompositionLocalMap,
                    compositionLocalMap,
                    composer1
                )
                val block = t1.i_2.f
                if (composer1.O || composer1.L() != currentCompositeKeyHash) {
                    p8.a_2.s(
                        currentCompositeKeyHash,
                        composer1,
                        currentCompositeKeyHash,
                        block
                    )
                }

                p8.a_2.w(composer1, materializeModifier, composer1, 0, 2058660585)
                // The same 20 serves as the corner radius of the e0.e_2.a shape and as the second
                // argument of b1_2.k inside the row.
                val cornerRadius = 20f
                // The inner box passes the companion through b1_2.u with the rounded shape. It
                // then gets a background from field d of l7.c_2.a and padding 16 and 12.
                val modifier1 = androidx.compose.foundation.layout.a_2.l(
                    androidx.compose.foundation.a_2.b(
                        b1_2.u(companion, e0.e_2.a(cornerRadius)),
                        l7.c_2.a(composer1).d,
                        c1_2.a
                    ),
                    16f,
                    12f
                )
                composer1.V(733328855)
                val measurePolicy2 = x.m_2.c(y0.a_2.b, false, composer1)
                composer1.V(-1323940314)
                val currentCompositeKeyHash2 = composer1.P
                val compositionLocalMap2 = composer1.n()
                val materializeModifier2 = z0_2.h(modifier1)
                composer1.Y()
                if (composer1.O) {
                    composer1.m(factory)
                } else {
                    composer1.k0()
                }

                m0.q_2.R(
                    setMeasurePolicy,
                    measurePolicy2,
                    composer1
                )
                m0.q_2.R(
                    setCompositionLocalMap,
                    compositionLocalMap2,
                    composer1
                )
                if (composer1.O || composer1.L() != currentCompositeKeyHash2) {
                    p8.a_2.s(
                        currentCompositeKeyHash2,
                        composer1,
                        currentCompositeKeyHash2,
                        block
                    )
                }

                p8.a_2.w(composer1, materializeModifier2, composer1, 0, 2058660585)
                // The innermost node gets its measure policy from h1_2.r with 10, the key and
                // y0.a_2.k, and uses the plain companion as its modifier.
                val measurePolicy3 = h1_2.r(10, composer1, 693286680, y0.a_2.k, composer1)
                composer1.V(-1323940314)
                val currentCompositeKeyHash3 = composer1.P
                val compositionLocalMap3 = composer1.n()
                val materializeModifier3 = z0_2.h(companion)
                composer1.Y()
                if (composer1.O) {
                    composer1.m(factory)
                } else {
                    composer1.k0()
                }

                m0.q_2.R(
                    setMeasurePolicy,
                    measurePolicy3,
                    composer1
                )
                m0.q_2.R(
                    setCompositionLocalMap,
                    compositionLocalMap3,
                    composer1
                )
                if (composer1.O || composer1.L() != currentCompositeKeyHash3) {
                    p8.a_2.s(
                        currentCompositeKeyHash3,
                        composer1,
                        currentCompositeKeyHash3,
                        block
                    )
                }

                p8.a_2.w(composer1, materializeModifier3, composer1, 0, 2058660585)
                b1_2.k(
                    null,
                    cornerRadius,
                    l7.c_2.a(composer1).f,
                    composer1,
                    48,
                    1
                )
                val obj = textState.getValue() as String?
                composer1.V(293488200)
                // Only a null value falls back to the chat_creating_image string resource. Any
                // non-null text is shown as it is.
                val string = obj ?: n2.q_2.t0(
                    composer1,
                    R.string.chat_creating_image
                )
                composer1.r(false)
                val color = l7.c_2.a(composer1).f
                // The text uses field f of l7.c_2.a as its color (the same color given to b1_2.k),
                // size 14 and weight d0.p.
                val textSize = n2.a0_2.C(14)
                v2_2.b(
                    string,
                    null,
                    color,
                    textSize,
                    d0.p,
                    null,
                    0L,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    composer1,
                    199680,
                    0,
                    131026
                )
                // One x call follows each of the three nodes opened with w above.
                p8.a_2.x(composer1, false, true, false, false)
                p8.a_2.x(composer1, false, true, false, false)
                p8.a_2.x(composer1, false, true, false, false)
                return Unit
            }
            2 -> {
                // Case 2 runs as the layout block of the modifier built in case 3, with the p1_2
                // helper as captured0. The measurable is measured under constraints derived from
                // the helper's packed size f.
                val measureScope3 = composableScope as n0_2
                val measurable = composer as k0_2
                val long = (changed as n2.b_2).a
                androidx.compose.foundation.layout.d_2.b(y0.m_2.Companion, 0.0f, 3)
                val inviteCodePopupState = captured0 as p1_2
                // The high 32 bits of f are bounded by n2.q_2.P with j and h of the incoming
                // constraints, and the low 32 bits with i and g. Both results go into n2.b_2.a.
                // Example: f = (120 shl 32) or 40 yields 120 and 40 before bounding.
                val size = inviteCodePopupState.f
                val placeable1 = measurable.x(
                    n2.b_2.a(
                        long,
                        n2.q_2.P(
                            (size shr 32).toInt(),
                            n2.b_2.j(long),
                            n2.b_2.h(long)
                        ),
                        0,
                        n2.q_2.P(
                            (size and 0xffffffffL).toInt(),
                            n2.b_2.i(long),
                            n2.b_2.g(long)
                        ),
                        0,
                        10
                    )
                )
                return measureScope3.u(placeable1.b, placeable1.c, c0_2.b, b1.h(placeable1, 1))
            }
            3 -> {
                // Case 3 reads density, font family resolver and layout direction from three
                // locals. It then caches three values in turn: a style from b1_2.N keyed on the
                // style and direction, a typeface state keyed on the resolver and that style, and
                // a p1_2 helper.
                val composer1 = composer as m0.p_2
                composer1.V(1582736677)
                val density = composer1.k(n1_2.e) as n2.d_2
                val fontFamilyResolver = composer1.k(n1_2.h) as g2.l_2
                val layoutDirection = composer1.k(n1_2.k) as n2.w_2
                val textStyle = captured0 as b2.d0
                composer1.V(511388516)
                val changed1 = composer1.f(textStyle) or composer1.f(layoutDirection)
                var resolvedStyle = composer1.L()
                if (changed1 || resolvedStyle === m0.k_2.b) {
                    resolvedStyle = b1_2.N(textStyle, layoutDirection)
                    composer1.h0(resolvedStyle)
                }

                composer1.r(false)
                val resolved = resolvedStyle as b2.d0
                composer1.V(511388516)
                val changed2 = composer1.f(fontFamilyResolver) or composer1.f(resolved)
                var typefaceState = composer1.L()
                if (changed2 || typefaceState === m0.k_2.b) {
                    val spanStyle = resolved.a
                    val fontFamily = spanStyle.f
                    // Missing span fields fall back to defaults: weight d0.o, style 0 and
                    // synthesis 1. A style with none of them set still gets a typeface resolved.
                    val fontWeight = spanStyle.c ?: d0.o
                    val fontStyle = spanStyle.d?.a ?: 0
                    val fontSynthesis = spanStyle.e?.a ?: 1
                    typefaceState = (fontFamilyResolver as g2.n_2).b(fontFamily, fontWeight, fontStyle, fontSynthesis)
                    composer1.h0(typefaceState)
                }

                composer1.r(false)
                val typeface = typefaceState as x2_2
                composer1.V(-492369756)
                var cached = composer1.L()
                // The helper is created only when L() returns the marker. Later runs keep the same
                // object and only update its fields below.
                if (cached === m0.k_2.b) {
                    val typefaceValue = typeface.getValue()
                    val newHelper = p1_2()
                    cached = newHelper
                    newHelper.a = layoutDirection
                    newHelper.b = density
                    newHelper.c = fontFamilyResolver
                    newHelper.d = textStyle
                    newHelper.e = typefaceValue
                    newHelper.f = f1_2.b(textStyle, density, fontFamilyResolver)
                    composer1.h0(cached)
                }

                composer1.r(false)
                val measuredTextHelper = cached as p1_2
                val param13 = typeface.getValue()
                // On every run, all five inputs are compared with the helper's fields. Any
                // difference, such as a new typeface value or a resolved style unlike the stored
                // one, overwrites all five fields and recomputes f with f1_2.b from the resolved
                // style.
                if (layoutDirection !== measuredTextHelper.a || density != measuredTextHelper.b || fontFamilyResolver != measuredTextHelper.c || resolved != measuredTextHelper.d || param13 != measuredTextHelper.e) {
                    measuredTextHelper.a = layoutDirection
                    measuredTextHelper.b = density
                    measuredTextHelper.c = fontFamilyResolver
                    measuredTextHelper.d = resolved
                    measuredTextHelper.e = param13
                    measuredTextHelper.f = f1_2.b(resolved, density, fontFamilyResolver)
                }

                // The returned modifier carries a new case 2 lambda bound to this helper, so the
                // layout reads the helper's current f.
                val modifier2 = androidx.compose.ui.layout.a_2.b(
                    y0.m_2.Companion,
                    ComposeContentLambda(2, measuredTextHelper)
                )
                composer1.r(false)
                return modifier2
            }
            4 -> {
                val modifier = composableScope as y0.m_2
                val composer1 = composer as m0.p_2
                composer1.V(1980580247)
                val density = composer1.k(n1_2.e) as n2.d_2
                composer1.V(-492369756)
                var lastColumnSpacingPx = composer1.L()
                // The size holder is created once from n2.u_2(0L) and u0_2.i. It is shared by the
                // ac.j_2 position provider and the r0_2 callback, so both read the same holder.
                if (lastColumnSpacingPx === m0.k_2.b) {
                    lastColumnSpacingPx =
                        m0.q_2.H(n2.u_2(0L), u0_2.i)
                    composer1.h0(lastColumnSpacingPx)
                }

                composer1.r(false)
                val sizeState = lastColumnSpacingPx as a1_2
                // captured0 must be an o0_2, which is passed to ac.j_2 with 17 and the size
                // holder.
                val state = captured0 as o0_2
                val positionProvider = ac.j_2(state, 17, sizeState)
                composer1.V(-233457119)
                val changed1 = composer1.f(sizeState) or composer1.f(density)
                var lastHeightPx = composer1.L()
                // The r0_2 callback is rebuilt only when f reports a change to the size holder or
                // the density, or when the slot holds the marker.
                if (changed1 || lastHeightPx === m0.k_2.b) {
                    lastHeightPx = r0_2(density, sizeState, 1)
                    composer1.h0(lastHeightPx)
                }

                val heightProvider = lastHeightPx as Function1<*, *>
                composer1.r(false)
                val compositionContext = e0_2.a
                // The incoming modifier is extended through n7.a_2.i with a c7.f_2 built from the
                // provider, 7 and the callback.
                val modifier2 = n7.a_2.i(
                    modifier,
                    c7.f_2(positionProvider, 7, heightProvider)
                )
                composer1.r(false)
                return modifier2
            }
            5 -> {
                val measureScope = composableScope as n0_2
                val measurable = composer as k0_2
                val constraints = changed as n2.b_2
                // Case 5 measures with the incoming constraints unchanged, so the result is
                // exactly the placeable's b by c. captured0 must be an r.v_2, which is passed to
                // p6.n_2 with 3.
                val placeable = measurable.x(constraints.a)
                val width = placeable.b
                val height = placeable.c
                val tooltipPositionProvider = captured0 as r.v_2
                return measureScope.u(
                    width,
                    height,
                    c0_2.b,
                    p6.n_2(
                        placeable,
                        3,
                        tooltipPositionProvider
                    )
                )
            }
            6 -> {
                val composer1 = composer as m0.p_2
                composer1.V(438406499)
                // Case 6 returns captured0 as a g1_2 between V and r(false), with no caching and
                // no use of the flags.
                val outerAlpha = captured0 as g1_2
                composer1.r(false)
                return outerAlpha
            }
            7 -> {
                // In case 7, field a of the f2_2 scope is the composer that receives the values.
                // The second argument only supplies the key hash P and, through n7.a_2.E, the
                // materialized modifier of captured0.
                val columnMeasurePolicy = (composableScope as f2_2).a
                val composer0 = composer as m0.l_2
                val currentCompositeKeyHash = (composer0 as m0.p_2).P
                val materializeModifier = n7.a_2.E(composer0, captured0 as y0.m_2)
                val composer1 = columnMeasurePolicy as m0.p_2
                composer1.V(509942095)
                // R with t1.i_2.c stores the materialized modifier. The hash block follows the
                // same rule as in the layout nodes of case 1.
                m0.q_2.R(
                    t1.i_2.c,
                    materializeModifier,
                    composer1
                )
                val block = t1.i_2.f
                if (composer1.O || composer1.L() != currentCompositeKeyHash) {
                    p8.a_2.s(
                        currentCompositeKeyHash,
                        composer1,
                        currentCompositeKeyHash,
                        block
                    )
                }

                composer1.r(false)
                return Unit
            }
            8 -> {
                val composer1 = composer as m0.p_2
                composer1.V(-1608161351)
                val onDraw = captured0 as Function1<*, *>
                composer1.V(1157296644)
                val changed1 = composer1.f(onDraw)
                var forEach1 = composer1.L()
                // The x.u_2 wrapper is rebuilt only when f(onDraw) returns true or the slot holds
                // the marker, so an unchanged onDraw keeps returning the same instance.
                if (changed1 || forEach1 === m0.k_2.b) {
                    forEach1 = x.u_2(onDraw)
                    composer1.h0(forEach1)
                }

                composer1.r(false)
                val result = forEach1 as x.u_2
                composer1.r(false)
                return result
            }
            else -> {
                val composer1 = composer as m0.p_2
                composer1.V(-1415685722)
                val insets = captured0 as x.g1_2
                composer1.V(1157296644)
                val changed1 = composer1.f(insets)
                var forEach1 = composer1.L()
                // This uses the same caching as case 8, keyed on the x.g1_2 insets. j0_2 is built
                // again only when f(insets) returns true or the slot holds the marker.
                if (changed1 || forEach1 === m0.k_2.b) {
                    forEach1 = j0_2(insets)
                    composer1.h0(forEach1)
                }

                composer1.r(false)
                val result = forEach1 as j0_2
                composer1.r(false)
                return result
            }
        }
    }
}
