/*
 * Bundles five unrelated single-argument callbacks in one class and picks the body by caseId; the
 * fields hold different types in each case and are cast on every call. Case 0 clamps a running
 * animated value to initialValue and forwards only the new increment, case 1 parses typed text
 * into a numeric setting, and case 2 draws path with brush through g1.f_2.E. Case 3 launches
 * FloatUpdateCoroutine when a float differs from its limit, and any other caseId advances a
 * frame-driven state and reports how much it moved. Every case returns Unit except case 3, which
 * returns a new k0.f2_2.
 */
package app.lambdas

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

class AnimationAction(
    @JvmField val initialValue: Float,
    @JvmField val state: Any?,
    @JvmField val callbackOrSpec: Any?,
    @JvmField val caseId: Int
) : Lambda<Any>(1), Function1<Any?, Any> {

    /**
     * Takes state before initialValue and forwards to the primary constructor, so callers can pass
     * these two in either order.
     */
    constructor(state: Any?, initialValue: Float, callbackOrSpec: Any?, caseId: Int) : this(
        initialValue, state, callbackOrSpec, caseId
    )

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any {
        when (caseId) {
            0 -> {
                val scope = value as s.j_2<*, *>
                val holder = state as Ref.FloatRef
                // Clamps toward initialValue from its side: with 10 as the limit, a scope value of
                // 12 becomes 10 and 7 stays 7; with -10, a value of -12 becomes -10. A zero
                // initialValue forces current to 0.
                val current = if (initialValue > 0f) {
                    val curr = (scope.e.value as Number).toFloat()
                    if (curr > initialValue) initialValue else curr
                } else if (initialValue < 0f) {
                    val curr = (scope.e.value as Number).toFloat()
                    if (curr < initialValue) initialValue else curr
                } else {
                    0f
                }
                // holder.element keeps the running total already forwarded, so delta is only the
                // step since the previous call.
                val delta = current - holder.element
                // scope.a() is called when callbackOrSpec's a returns something other than delta,
                // or when clamping moved current away from the scope value. holder still advances
                // by the full delta afterwards.
                if (delta != (callbackOrSpec as u.a1_2).a(delta) || current != (scope.e.value as Number).toFloat()) {
                    scope.a()
                }
                holder.element += delta
                return Unit
            }

            1 -> {
                // "Auto" selects 0; other entries must lie in [512, 131072] and are capped at initialValue.
                val raw = value as String
                val setter = state as (Float) -> Unit
                val textState = callbackOrSpec as m0.a1_2<String>
                // textState takes the raw text before any check, so it keeps what was typed even
                // when the value is rejected.
                textState.value = raw
                val trimmed = raw.trim()
                if (trimmed.equals("Auto", ignoreCase = true)) {
                    setter(0f)
                } else {
                    // Commas are dropped before parsing, so "4,096" reads as 4096; with
                    // initialValue 8192 it passes unchanged, while 20000 is cut to 8192.
                    // Unparsable text leaves the setter uncalled.
                    val cleaned = raw.replace(",", "", false)
                    val numeric = cleaned.trim().toFloatOrNull()
                    if (numeric != null) {
                        val floaties = numeric
                        if (floaties >= 512.0f && floaties <= 131072.0f) {
                            setter(if (floaties <= initialValue) floaties else initialValue)
                        }
                    }
                }
                return Unit
            }

            2 -> {
                val drawScope = value as t1.k0_2
                drawScope.b()
                val path = state as e1.m0_2
                val brush = callbackOrSpec as e1.n_2
                val drawContext = drawScope.b.c
                // The value from W0 is captured before drawing and handed back to p1 at the end,
                // and the V0().d() and V0().r() calls bracket the offset, the 45 and the path
                // drawing.
                val size = drawContext.W0()
                drawContext.V0().d()
                val transform = drawContext.c as r7.p_2
                (transform.c as r7.b0_2).V0().o(initialValue, 0.0f)
                transform.w(45.0f, d1.e_2.b)
                g1.f_2.E(drawScope, path, brush)
                drawContext.V0().r()
                drawContext.p1(size)
                return Unit
            }

            3 -> {
                val effectScope = value as m0.f0_2
                val flows = state as s.d_2<*, *>
                val current = (flows.e.value as Number).toFloat()
                val limit = initialValue
                // Equal values skip the launch; the coroutine receives flows and the limit it
                // should reach.
                if (current != limit) {
                    dc.h0_2.w(
                        callbackOrSpec as ic.e_2,
                        null,
                        FloatUpdateCoroutine(flows, limit, null, 1),
                        3
                    )
                }
                return k0.f2_2()
            }

            else -> {
                val frameTime = (value as Number).toLong()
                val animState = state as u.e2_2
                // b holds Long.MIN_VALUE until the first frame, so the first call stores frameTime
                // and its time-based elapsed starts at zero.
                if (animState.b == Long.MIN_VALUE) {
                    animState.b = frameTime
                }
                val currentValue = animState.e
                val startVector = s.m_2(currentValue)
                val target = initialValue
                val zeroVector = u.e2_2.f
                val elapsed: Long
                // With target 0, elapsed comes from the spec's b on the current value, the zero
                // vector and c; otherwise it is the time since the last frame divided by target
                // and passed through k9.b_2.S. Frames 16 apart with target 2 give 8.
                if (target == 0.0f) {
                    val spec = animState.a
                    val initialVector = s.m_2(currentValue)
                    u.e2_2.a()
                    elapsed = spec.b(initialVector, zeroVector, animState.c)
                } else {
                    elapsed = k9.b_2.S((frameTime - animState.b) / target)
                }
                val valueSpec = animState.a
                u.e2_2.a()
                val nextValue = (valueSpec.i(elapsed, startVector, zeroVector, animState.c) as s.m_2).a
                val velocitySpec = animState.a
                u.e2_2.a()
                animState.c = velocitySpec.e(elapsed, startVector, zeroVector, animState.c) as s.m_2
                animState.b = frameTime
                // Old value minus new value: a move from 10 to 7 sends 3 to the sink. b and c are
                // updated first, so the next frame measures from here.
                val consumed = animState.e - nextValue
                animState.e = nextValue
                val sink = callbackOrSpec as (Float) -> Unit
                sink(consumed)
                return Unit
            }
        }
    }
}
