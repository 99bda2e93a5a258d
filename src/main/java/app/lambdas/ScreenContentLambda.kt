/*
 * Packs many two-argument call sites into one class, with variant picking the branch on each
 * invoke and the three captured values cast to whatever that branch needs. Variants 0 to 12 treat
 * the first argument as m0.l_2. Most of them forward the captured values to a single function,
 * while 5 and 9 drive impl through a fixed call sequence around a content block. Variants 5, 9 and
 * 10 may return early depending on the second argument. Any other variant treats the arguments as
 * n2.d_2 and n2.b_2 and returns column sizes with their positions.
 */
package app.lambdas

import app.settings.CloudProviderComposables
import app.settings.PluginComposables
import app.settings.SettingsComposableLambdas
import app.chat.ui.ExternalLinkOpener
import app.chat.ui.GraphicsLayerLambda
import app.ui.callbacks.TextComposables
import app.ui.widgets.ContainerComposables
import app.update.UpdateDialogs
import app.updater.UpdateActions
import com.veldafen.ai.TransitionSpecLambda
import com.veldafen.ai.domain.model.AppUpdateInfo
import com.veldafen.ai.presentation.settings.CloudProvidersViewModel
import com.veldafen.ai.presentation.settings.PluginManagerViewModel

/**
 * Two-argument lambda shared by several composable call sites; [variant]
 * selects which one runs with the captured [state], [callback] and [extra].
 */
class ScreenContentLambda(
    val state: Any?,
    val callback: Any?,
    val extra: Any?,
    val variant: Int,
) : (Any?, Any?) -> Any? {

    /**
     * Drops its fourth parameter and keeps only variant.
     */
    constructor(state: Any?, callback: Any?, extra: Any?, ignored: Int, variant: Int) :
        this(state, callback, extra, variant)

    /**
     * Builds variant 9, with the transition as state, the spec source as callback and target as
     * extra. The body only reads SettingsComposableLambdas.targetContent, the same block that
     * variant 9 later invokes.
     */
    constructor(transition: s.e1_2, specSource: s.g1_2, target: Any?) :
        this(transition, specSource, target, 9) {
        SettingsComposableLambdas.targetContent
    }

    override fun invoke(first: Any?, second: Any?): Any? {
        // Read on every call but used only by variants 5 and 9, as the first argument to x.m_2.c.
        val topStart: y0.e_2 = y0.a_2.b

        // Each branch casts the captured values to its own types, so a value of the wrong type for
        // the chosen variant fails with ClassCastException. Variants 0 to 4, 6 to 8, 11 and 12
        // ignore the second argument and pass a constant through m0.q_2.S.
        when (variant) {
            0 -> {
                val composer = first as m0.l_2
                ExternalLinkOpener.itemLayout(state as TaggedDelegate, callback as ItemFactory, extra as r1.c1_2, composer, m0.q_2.S(577))
                return Unit
            }
            1 -> {
                val composer = first as m0.l_2
                ContainerComposables.ClickableContainer(state as y0.m_2, callback as (Any?) -> Any?, extra as u0.a_2, composer, m0.q_2.S(385))
                return Unit
            }
            2 -> {
                val composer = first as m0.l_2
                TextComposables.TitledText(state as String, callback as String, extra as y0.m_2, composer, m0.q_2.S(1))
                return Unit
            }
            3 -> {
                val composer = first as m0.l_2
                f0.o0_2.e(state as y0.m_2, callback as h0.o0_2, extra as u0.a_2, composer, m0.q_2.S(449))
                return Unit
            }
            4 -> {
                val composer = first as m0.l_2
                ExternalLinkOpener.optionList(state as List<*>, callback as (Any?) -> Any?, extra as () -> Any?, composer, m0.q_2.S(1))
                return Unit
            }
            5 -> {
                val composer = first as m0.l_2
                val changed = (second as Number).toInt()
                // When the low two bits of the second argument are binary 10 and D() returns true,
                // only P() runs. For example, 6 can take this path, while 3 or 1 go straight on to
                // building the content.
                if ((changed and 3) == 2) {
                    val skipping = composer as m0.p_2
                    if (skipping.D()) {
                        skipping.P()
                        return Unit
                    }
                }
                val modifier = androidx.compose.ui.layout.a_2.c(y0.m_2.Companion, "Container")
                // The state must be an m0.a1_2 holding a d1.k_2. Its field a is read on each call,
                // so a changed value takes effect on the next invocation.
                val color = ((state as m0.a1_2).value as d1.k_2).a
                val padding = callback as x.s0_2
                k0.j0_2.a
                val drawModifier = androidx.compose.ui.draw.a_2.c(modifier, BackgroundDrawer(color, padding))
                val content = extra as u0.a_2
                val impl = composer as m0.p_2
                // Inlined box layout around the content
                impl.V(733328855)
                // Variant 9 runs the same sequence, except that x.m_2.c gets false instead of true
                // and the four closing r calls are folded into one p8.a_2.x call with the same
                // flags false, true, false, false.
                val measurePolicy = x.m_2.c(topStart, true, impl)
                impl.V(-1323940314)
                // This key is read before Y() and compared with L() further down; p8.a_2.s runs
                // when O is true or the two differ.
                val compositeKey = impl.P
                val locals = impl.n()
                val factory: t1.n_2 = t1.i_2.b
                val skippableContent = r1.z0_2.h(drawModifier)
                impl.Y()
                if (impl.O) {
                    impl.m(factory)
                } else {
                    impl.k0()
                }
                m0.q_2.R(t1.i_2.e, measurePolicy, impl)
                m0.q_2.R(t1.i_2.d, locals, impl)
                val setCompositeKey: t1.h = t1.i_2.f
                if (impl.O || impl.L() != compositeKey) {
                    p8.a_2.s(compositeKey, impl, compositeKey, setCompositeKey)
                }
                p8.a_2.w(impl, skippableContent, impl, 0, 2058660585)
                content.invoke(impl, 0)
                impl.r(false)
                impl.r(true)
                impl.r(false)
                impl.r(false)
                return Unit
            }
            6 -> {
                val composer = first as m0.l_2
                CloudProviderComposables.CloudProvidersScreen(state as () -> Any?, callback as (Any?) -> Any?, extra as CloudProvidersViewModel, composer, m0.q_2.S(7))
                return Unit
            }
            7 -> {
                val composer = first as m0.l_2
                PluginComposables.PluginManagerScreen(state as () -> Any?, callback as (Any?) -> Any?, extra as PluginManagerViewModel, composer, m0.q_2.S(7))
                return Unit
            }
            8 -> {
                val composer = first as m0.l_2
                UpdateDialogs.UpdateDialog(state as AppUpdateInfo, callback as UpdateActions, extra as () -> Any?, composer, m0.q_2.S(1))
                return Unit
            }
            9 -> {
                val composer = first as m0.l_2
                val changed = (second as Number).toInt()
                // Mask 0xb also tests bit 3, so 2 can return early but 10 (binary 1010) cannot.
                if ((changed and 0xb) == 2) {
                    val skipping = composer as m0.p_2
                    if (skipping.D()) {
                        skipping.P()
                        return Unit
                    }
                }
                val transition = state as s.e1_2
                // The spec lambda is invoked below with transition.c(), and its result must be an
                // s.a0_2.
                val specLambda = TransitionSpecLambda(6, callback as s.g1_2)
                val impl = composer as m0.p_2
                // Alpha animated between 0 and 1 depending on whether the state equals extra
                impl.V(-1338768149)
                val converter: s.h1_2 = s.i1_2.a
                impl.V(-142660079)
                val currentState = transition.b()
                impl.V(-438678252)
                // Each end of the animation is 1 when that state equals extra and 0 otherwise. For
                // a transition from A to B, extra B animates 0 to 1, extra A animates 1 to 0, and
                // extra C stays at 0.
                val initialAlpha = if (currentState == extra) 1.0f else 0.0f
                impl.r(false)
                val targetState = transition.c.value
                impl.V(-438678252)
                val targetAlpha = if (targetState == extra) 1.0f else 0.0f
                impl.r(false)
                val alphaAnimation = s.e_2.m(transition, initialAlpha, targetAlpha, specLambda.invoke(transition.c(), impl, 0) as s.a0_2, converter, impl)
                impl.r(false)
                impl.r(false)
                val modifierCompanion: y0.j_2 = y0.m_2.Companion
                impl.V(317054099)
                val animationChanged = impl.f(alphaAnimation)
                var layerBlock = impl.L()
                // A new GraphicsLayerLambda is built and stored with h0 only when impl.f returns
                // true for the animation or L() returns the m0.k_2.b marker. Otherwise the block
                // stored earlier is read back from L() and reused.
                if (animationChanged || layerBlock === m0.k_2.b) {
                    layerBlock = GraphicsLayerLambda(alphaAnimation, 7)
                    impl.h0(layerBlock)
                }
                val block = layerBlock as (Any?) -> Any?
                impl.r(false)
                val layerModifier = androidx.compose.ui.graphics.a_2.a(modifierCompanion, block)
                val content: u0.a_2 = SettingsComposableLambdas.targetContent
                impl.V(733328855)
                val measurePolicy = x.m_2.c(topStart, false, impl)
                impl.V(-1323940314)
                val compositeKey = impl.P
                val locals = impl.n()
                val factory: t1.n_2 = t1.i_2.b
                val skippableContent = r1.z0_2.h(layerModifier)
                impl.Y()
                if (impl.O) {
                    impl.m(factory)
                } else {
                    impl.k0()
                }
                m0.q_2.R(t1.i_2.e, measurePolicy, impl)
                m0.q_2.R(t1.i_2.d, locals, impl)
                val setCompositeKey: t1.h = t1.i_2.f
                if (impl.O || impl.L() != compositeKey) {
                    p8.a_2.s(compositeKey, impl, compositeKey, setCompositeKey)
                }
                p8.a_2.w(impl, skippableContent, impl, 0, 2058660585)
                // extra goes to the shared content as its first argument, so each instance hands
                // its own target to the same block.
                content.invoke(extra, impl, 0)
                p8.a_2.x(impl, false, true, false, false)
                return Unit
            }
            10 -> {
                val composer = first as m0.l_2
                // Uses the same 0xb check as variant 9. The final 72 is passed as is, while
                // variant 11 passes 73 through m0.q_2.S and takes a t1.l1_2 instead of a u1.c0_2.
                if (((second as Number).toInt() and 0xb) == 2) {
                    val skipping = composer as m0.p_2
                    if (skipping.D()) {
                        skipping.P()
                        return Unit
                    }
                }
                u1.n1_2.a(state as u1.c0_2, callback as u1.d1_2, extra as (Any?, Any?) -> Any?, composer, 72)
                return Unit
            }
            11 -> {
                val composer = first as m0.l_2
                u1.n1_2.a(state as t1.l1_2, callback as u1.d1_2, extra as (Any?, Any?) -> Any?, composer, m0.q_2.S(73))
                return Unit
            }
            12 -> {
                val composer = first as m0.l_2
                n2.f0_2.h(state as y0.m_2, callback as y0.b_2, extra as u0.a_2, composer, m0.q_2.S(3079))
                return Unit
            }
            else -> {
                // Splits the available width into column sizes and positions
                val density = first as n2.d_2
                val constraints = (second as n2.b_2).a
                val padding = state as x.s0_2
                // An unbounded maximum width, signalled by Int.MAX_VALUE, fails here before the
                // width is divided into columns below.
                if (n2.b_2.h(constraints) == Int.MAX_VALUE) {
                    throw IllegalArgumentException("LazyVerticalGrid's width should be bound by parent.")
                }
                val direction = n2.w_2.Ltr
                // Direction is always Ltr here, both for reading the padding and for placing the
                // columns.
                val startPadding = androidx.compose.foundation.layout.a_2.e(padding, direction)
                val horizontalPadding = androidx.compose.foundation.layout.a_2.d(padding, direction) + startPadding
                // Start plus end padding, converted by density.h0, is taken off the maximum width
                // before any spacing is subtracted.
                val availableWidth = n2.b_2.h(constraints) - density.h0(horizontalPadding)
                val cells = callback as z.a_2
                val arrangement = extra as x.d_2
                val spacing = density.h0(arrangement.a())
                val columnCount = cells.a
                // Spacing sits only between columns, and leftover pixels go one each to the first
                // columns. For example, width 102 with 3 columns and spacing 5 gives usable 92,
                // base 30, remainder 2 and sizes [31, 31, 30]. A column count of 0 makes the
                // division throw ArithmeticException.
                val usableWidth = availableWidth - (columnCount - 1) * spacing
                val baseSize = usableWidth / columnCount
                val remainder = usableWidth % columnCount
                val sizeList = ArrayList<Int>(columnCount)
                for (column in 0 until columnCount) {
                    sizeList.add((if (column < remainder) 1 else 0) + baseSize)
                }
                val sizes = sizeList.toIntArray()
                val positions = IntArray(sizes.size)
                // The arrangement fills positions in place from the full availableWidth, not
                // usableWidth, and the returned z.x_2 wraps both arrays.
                arrangement.c(density, availableWidth, sizes, direction, positions)
                return z.x_2(sizes, positions)
            }
        }
    }
}
