/*
 * Renders one Compose UI piece per call, picked by the constructor's screenId each time invoke
 * runs. Most cases build a full-width box, draw a hint text in colors.text3 only while the bound
 * value has zero length, and then emit the passed field. Case 1 emits a header label, and case 3
 * emits a clickable card made of a row, an icon box and a text column. Cases 11 to 13 go through
 * private helpers that repeat the field sequence. queryState is read on every pass, so its value
 * type must suit the case: a String for most cases, HuggingFaceBrowserUiState for case 2, while
 * case 3 only hands it to StateActionLambda.
 */
package app.chat.ui

import app.settings.PluginComposables
import app.theme.AppUiColors
import app.ui.models.HuggingFaceBrowserUiState
import app.ui.models.StateActionLambda
import com.veldafen.ai.R
import kotlin.jvm.internal.Lambda

/**
 * Composable lambda shared by several screens, chosen by [screenId].
 *
 * Most variants draw the placeholder text behind a text field's inner field
 * while [queryState] is empty. Variant 1 draws the "results"/"recents" header
 * of the chat search list, and variant 3 draws the "add model" card.
 */
class PlaceholderFieldLambda(
    @JvmField val colors: AppUiColors,
    @JvmField val queryState: m0.a1_2<*>,
    @JvmField val screenId: Int
) : Lambda<Any?>(3), Function3<Any?, Any?, Any?, Any?> {

    /**
     * Handles screenId 11 with the same box-and-field sequence as the field cases of invoke. It
     * draws plugins_form_greeting_placeholder at size argument 14.5 when queryState holds an empty
     * String. p1 must cast to i9.m_2, p2 to m0.l_2 and m0.p_2, and p3 to Number, or a
     * ClassCastException is thrown. It returns Unit whether it draws or exits early.
     */
    private fun renderGreetingField(p1: Any?, p2: Any?, p3: Any?): Any {
        val field = p1 as i9.m_2
        val composer = p2 as m0.l_2
        var flags = (p3 as Number).toInt()
        // When bits 1 and 2 of flags (mask 6) are both clear, exactly one of them is set from
        // h(field): 4 when it returns true, 2 when it returns false. Example: flags 0 with h true
        // becomes 4, and flags 16 with h false becomes 18.
        if ((flags and 6) == 0) {
            flags = flags or (if ((composer as m0.p_2).h(field)) 4 else 2)
        }
        // The mask 0x13 covers bits 0, 1 and 4, and matches 18 only when bits 1 and 4 are set and
        // bit 0 is clear. Example: 18 matches, while 4 gives 0 and 19 gives 19, so both of those
        // draw. The && means D() runs only on a match, and when it also returns true, P() is
        // called and nothing is drawn.
        if ((flags and 0x13) == 18 && (composer as m0.p_2).D()) {
            composer.P()
        } else {
            val modifier1 = androidx.compose.foundation.layout.d_2.e(y0.m_2.Companion, 1.0f)
            val composerImpl = composer as m0.p_2
            composerImpl.V(733328855)
            // Built with y0.a_2.e, the same value invoke keeps as boxAlignment, and false. The
            // policy is applied through m0.q_2.R with t1.i_2.e only after the node step below.
            val boxMeasurePolicy = x.m_2.c(y0.a_2.e, false, composerImpl)
            composerImpl.V(-1323940314)
            // density is captured before Y() and compared with L() after both m0.q_2.R calls.
            // p8.a_2.s runs only when O is true or L() returns something different, so a matching
            // value skips that call.
            val density = composerImpl.P
            val compositionContext = composerImpl.n()
            val composeUiNode = t1.i_2.b
            val function = r1.z0_2.h(modifier1)
            composerImpl.Y()
            // O decides between handing m the factory t1.i_2.b and calling k0(). Both paths
            // continue into the same two m0.q_2.R calls.
            if (composerImpl.O) {
                composerImpl.m(composeUiNode)
            } else {
                composerImpl.k0()
            }
            m0.q_2.R(t1.i_2.e, boxMeasurePolicy, composerImpl)
            m0.q_2.R(t1.i_2.d, compositionContext, composerImpl)
            val dp = t1.i_2.f
            if (composerImpl.O || composerImpl.L() != density) {
                p8.a_2.s(density, composerImpl, density, dp)
            }
            // modifier1 reaches the layout only here, through the function r1.z0_2.h built from
            // it, together with a new m0.f2_2 wrapping the composer.
            p8.a_2.t(0, function, m0.f2_2(composerImpl), composerImpl, 2058660585)
            composerImpl.V(-2021967328)
            val items = PluginComposables.items
            // The test is on raw length, so a value of only spaces counts as non-empty and hides
            // the hint. The cast throws if queryState holds anything but a String.
            if ((queryState.value as String).length == 0) {
                // The first four arguments are the resolved string, a null modifier, the colour
                // and the size. Cases 0, 4, 5, 7, 8, 9, 11 and 12 all share the rest of this
                // shape, including the trailing 3072, 0, 131058.
                k0.v2_2.b(
                    n2.q_2.t0(composerImpl, R.string.plugins_form_greeting_placeholder),
                    null,
                    colors.text3,
                    n2.a0_2.B(14.5),
                    null,
                    null,
                    0L,
                    null,
                    0L, 0,
                    false, 0, 0, null,
                    composerImpl, 3072, 0, 131058
                )
            }
            // Counting the shown calls, the three V calls made earlier in this block are matched
            // by the three r(false) calls around g0.e_2.t.
            composerImpl.r(false)
            // flags and 0xe keeps only the values 2, 4 and 8: flags 18 passes 2, and flags 4
            // passes 4. The field is emitted after the optional hint in the same box, so the hint
            // comes first in the box's content order.
            g0.e_2.t(flags and 0xe, field, composerImpl, false, true)
            composerImpl.r(false)
            composerImpl.r(false)
        }
        return Unit
    }

    /**
     * Handles screenId 12 and mirrors renderGreetingField. Only the resource
     * (plugins_form_prompt_placeholder), the size argument n2.a0_2.C(14) instead of B(14.5), and
     * the number passed to V before the length test differ.
     */
    private fun renderPromptField(p1: Any?, p2: Any?, p3: Any?): Any {
        val field = p1 as i9.m_2
        val composer = p2 as m0.l_2
        var flags = (p3 as Number).toInt()
        if ((flags and 6) == 0) {
            flags = flags or (if ((composer as m0.p_2).h(field)) 4 else 2)
        }
        // Same combined guard as the other helpers. With flags 2 | 16 = 18, D() is consulted, and
        // with flags 6 the mask gives 2 and drawing goes ahead.
        if ((flags and 0x13) == 18 && (composer as m0.p_2).D()) {
            composer.P()
        } else {
            val modifier1 = androidx.compose.foundation.layout.d_2.e(y0.m_2.Companion, 1.0f)
            val composerImpl = composer as m0.p_2
            composerImpl.V(733328855)
            val boxMeasurePolicy = x.m_2.c(y0.a_2.e, false, composerImpl)
            composerImpl.V(-1323940314)
            val density = composerImpl.P
            val compositionContext = composerImpl.n()
            val composeUiNode = t1.i_2.b
            val function = r1.z0_2.h(modifier1)
            composerImpl.Y()
            if (composerImpl.O) {
                composerImpl.m(composeUiNode)
            } else {
                composerImpl.k0()
            }
            m0.q_2.R(t1.i_2.e, boxMeasurePolicy, composerImpl)
            m0.q_2.R(t1.i_2.d, compositionContext, composerImpl)
            val dp = t1.i_2.f
            if (composerImpl.O || composerImpl.L() != density) {
                p8.a_2.s(density, composerImpl, density, dp)
            }
            p8.a_2.t(0, function, m0.f2_2(composerImpl), composerImpl, 2058660585)
            // 854670466 is this helper's own number at this point. No two cases in this class pass
            // the same value to V here.
            composerImpl.V(854670466)
            val items = PluginComposables.items
            // The hint shows only while the String is exactly empty. Typing a single character
            // removes it, and clearing the field brings it back.
            if ((queryState.value as String).length == 0) {
                k0.v2_2.b(
                    n2.q_2.t0(composerImpl, R.string.plugins_form_prompt_placeholder),
                    null,
                    colors.text3,
                    n2.a0_2.C(14),
                    null,
                    null,
                    0L,
                    null,
                    0L, 0,
                    false, 0, 0, null,
                    composerImpl, 3072, 0, 131058
                )
            }
            composerImpl.r(false)
            // Same field emission as the other field cases, using the flags value adjusted at the
            // top of this method.
            g0.e_2.t(flags and 0xe, field, composerImpl, false, true)
            composerImpl.r(false)
            composerImpl.r(false)
        }
        return Unit
    }

    /**
     * Handles screenId 13. The box and field sequence matches the other helpers, but the hint and
     * its text arguments differ.
     */
    private fun renderUsernameField(p1: Any?, p2: Any?, p3: Any?): Any {
        val field = p1 as i9.m_2
        val composer = p2 as m0.l_2
        var flags = (p3 as Number).toInt()
        if ((flags and 6) == 0) {
            flags = flags or (if ((composer as m0.p_2).h(field)) 4 else 2)
        }
        if ((flags and 0x13) == 18 && (composer as m0.p_2).D()) {
            composer.P()
        } else {
            val modifier1 = androidx.compose.foundation.layout.d_2.e(y0.m_2.Companion, 1.0f)
            val composerImpl = composer as m0.p_2
            composerImpl.V(733328855)
            val boxMeasurePolicy = x.m_2.c(y0.a_2.e, false, composerImpl)
            composerImpl.V(-1323940314)
            val density = composerImpl.P
            val compositionContext = composerImpl.n()
            val composeUiNode = t1.i_2.b
            val function = r1.z0_2.h(modifier1)
            composerImpl.Y()
            if (composerImpl.O) {
                composerImpl.m(composeUiNode)
            } else {
                composerImpl.k0()
            }
            m0.q_2.R(t1.i_2.e, boxMeasurePolicy, composerImpl)
            m0.q_2.R(t1.i_2.d, compositionContext, composerImpl)
            val dp = t1.i_2.f
            if (composerImpl.O || composerImpl.L() != density) {
                p8.a_2.s(density, composerImpl, density, dp)
            }
            p8.a_2.t(0, function, m0.f2_2(composerImpl), composerImpl, 2058660585)
            composerImpl.V(702522775)
            // The hint here is the fixed literal "@username" passed straight to k0.v2_2.b, not a
            // string looked up through R.string like the other cases.
            if ((queryState.value as String).length == 0) {
                // Unlike most cases, this call puts n2.a0_2.C(20) in the ninth position where they
                // pass 0L, and its last three integers are 3078, 6, 130034. The else branch of
                // invoke uses this same shape.
                k0.v2_2.b(
                    "@username",
                    null,
                    colors.text3,
                    n2.a0_2.C(15),
                    null,
                    null,
                    0L,
                    null,
                    n2.a0_2.C(20),
                    0, false, 0, 0, null,
                    composerImpl, 3078, 6, 130034
                )
            }
            composerImpl.r(false)
            g0.e_2.t(flags and 0xe, field, composerImpl, false, true)
            composerImpl.r(false)
            composerImpl.r(false)
        }
        return Unit
    }

    /**
     * Single entry point for the three-argument call. screenId is a val, so one instance always
     * renders the same case. Cases 11 to 13 delegate to private helpers, and else catches every
     * other value, including negatives and anything above 13. Every path returns Unit.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // The box alignment used by cases 0, 2 and 4 to 9 and by the else branch. Case 10 and the
        // layouts inside case 3 pass other y0.a_2 members instead.
        val boxAlignment = y0.a_2.e
        when (screenId) {
            // Case 0 draws menu_search_chats at size argument 15. The mask test and the D() call
            // are nested rather than joined with &&, with the same effect: D() runs only when the
            // mask matches.
            0 -> {
                val field = p1 as i9.m_2
                val composer = p2 as m0.l_2
                var flags = (p3 as Number).toInt()
                if ((flags and 6) == 0) {
                    flags = flags or (if ((composer as m0.p_2).h(field)) 4 else 2)
                }
                if ((flags and 0x13) == 18) {
                    val composerImpl = composer as m0.p_2
                    if (composerImpl.D()) {
                        composerImpl.P()
                        return Unit
                    }
                }
                val modifier1 = androidx.compose.foundation.layout.d_2.e(y0.m_2.Companion, 1.0f)
                val composerImpl = composer as m0.p_2
                composerImpl.V(733328855)
                // Same construction as in the helpers, reading the shared boxAlignment instead of
                // naming y0.a_2.e again.
                val boxMeasurePolicy = x.m_2.c(boxAlignment, false, composerImpl)
                composerImpl.V(-1323940314)
                val density = composerImpl.P
                val compositionContext = composerImpl.n()
                val composeUiNode = t1.i_2.b
                val function = r1.z0_2.h(modifier1)
                composerImpl.Y()
                if (composerImpl.O) {
                    composerImpl.m(composeUiNode)
                } else {
                    composerImpl.k0()
                }
                m0.q_2.R(t1.i_2.e, boxMeasurePolicy, composerImpl)
                m0.q_2.R(t1.i_2.d, compositionContext, composerImpl)
                val dp = t1.i_2.f
                if (composerImpl.O || composerImpl.L() != density) {
                    p8.a_2.s(density, composerImpl, density, dp)
                }
                p8.a_2.t(0, function, m0.f2_2(composerImpl), composerImpl, 2058660585)
                // -594081781 is this case's own number, distinct from the value every other case
                // passes to V here.
                composerImpl.V(-594081781)
                val items = ChatMenuComposables.items
                // Only an exactly empty String shows the hint, so whitespace-only input hides it
                // even though case 1 treats such input differently.
                if ((queryState.value as String).length == 0) {
                    k0.v2_2.b(
                        n2.q_2.t0(composerImpl, R.string.menu_search_chats),
                        null,
                        colors.text3,
                        n2.a0_2.C(15),
                        null,
                        null,
                        0L,
                        null,
                        0L,
                        0, false, 0, 0, null,
                        composerImpl, 3072, 0, 131058
                    )
                }
                composerImpl.r(false)
                // The adjusted flags bits 1 to 3 travel with the field. If h(field) was consulted
                // and returned false, this passes 2.
                g0.e_2.t(flags and 0xe, field, composerImpl, false, true)
                composerImpl.r(false)
                composerImpl.r(false)
                return Unit
            }
            // Case 1 never reads p1 and never calls h, so p1 can be anything. Only p2 and p3 are
            // cast.
            1 -> {
                val composer = p2 as m0.l_2
                val flags = (p3 as Number).toInt()
                // The mask here is 0x11 (bits 0 and 4). flags 16 matches and lets D() decide,
                // while 17, 1 or 0 fall through and draw the label.
                if ((flags and 0x11) == 16) {
                    val composerImpl = composer as m0.p_2
                    if (composerImpl.D()) {
                        composerImpl.P()
                        return Unit
                    }
                }
                val modifier = y0.m_2.Companion
                // f = 12f is shared: it sizes the modifier given to n2.i_2.e and is the first
                // value of the label's a_2.l modifier, so changing it moves both together.
                val f = 12f
                // n2.i_2.e is called before the label, so whatever it emits precedes the label in
                // the caller's layout.
                n2.i_2.e(composer, androidx.compose.foundation.layout.d_2.g(modifier, f))
                val items = ChatMenuComposables.items
                val label: String
                // Header reads "results" while a trimmed query is entered, "recents" otherwise
                if (ac.o_2.o1(queryState.value as String).toString().length > 0) {
                    // The String goes through ac.o_2.o1 and toString() before its length is
                    // tested. The two branches differ only in the number passed to a0.h1_2.j
                    // (911188030 vs 911188137) and the resource id. Example: "  " gives length 0
                    // here, so the recents label is used.
                    val composerImpl = composer as m0.p_2
                    label = a0.h1_2.j(composerImpl, 911188030, R.string.menu_results, composerImpl, false)
                } else {
                    val composerImpl = composer as m0.p_2
                    label = a0.h1_2.j(composerImpl, 911188137, R.string.menu_recents, composerImpl, false)
                }
                val text3 = colors.text3
                // The label uses size argument 13 with weight g2.d0.q, where the add-model title
                // in case 3 uses g2.d0.p.
                val fontSize = n2.a0_2.C(13)
                val fontWeight = g2.d0.q
                // This call passes a modifier (a_2.l(modifier, 12f, 6f)) and a fontWeight. Its
                // trailing integers 199728, 0, 131024 differ from the hint calls, which leave both
                // of those null.
                k0.v2_2.b(
                    label,
                    androidx.compose.foundation.layout.a_2.l(modifier, f, 6f),
                    text3,
                    fontSize,
                    fontWeight,
                    null,
                    0L,
                    null,
                    0L, 0,
                    false, 0, 0, null,
                    composer, 199728, 0, 131024
                )
                return Unit
            }
            // Case 2 casts queryState.value to HuggingFaceBrowserUiState and checks its query. An
            // instance holding a String throws ClassCastException here, just as this state type
            // would in any String case.
            2 -> {
                val field = p1 as i9.m_2
                val composer = p2 as m0.l_2
                var flags = (p3 as Number).toInt()
                if ((flags and 6) == 0) {
                    flags = flags or (if ((composer as m0.p_2).h(field)) 4 else 2)
                }
                if ((flags and 0x13) == 18) {
                    val composerImpl = composer as m0.p_2
                    if (composerImpl.D()) {
                        composerImpl.P()
                        return Unit
                    }
                }
                val modifier1 = androidx.compose.foundation.layout.d_2.e(y0.m_2.Companion, 1.0f)
                val composerImpl = composer as m0.p_2
                composerImpl.V(733328855)
                val boxMeasurePolicy = x.m_2.c(boxAlignment, false, composerImpl)
                composerImpl.V(-1323940314)
                val density = composerImpl.P
                val compositionContext = composerImpl.n()
                val composeUiNode = t1.i_2.b
                val function = r1.z0_2.h(modifier1)
                composerImpl.Y()
                if (composerImpl.O) {
                    composerImpl.m(composeUiNode)
                } else {
                    composerImpl.k0()
                }
                m0.q_2.R(t1.i_2.e, boxMeasurePolicy, composerImpl)
                m0.q_2.R(t1.i_2.d, compositionContext, composerImpl)
                val dp = t1.i_2.f
                if (composerImpl.O || composerImpl.L() != density) {
                    p8.a_2.s(density, composerImpl, density, dp)
                }
                p8.a_2.t(0, function, m0.f2_2(composerImpl), composerImpl, 2058660585)
                composerImpl.V(688948105)
                // The hint depends only on query being empty. Other fields of the state do not
                // affect whether it shows.
                if ((queryState.value as HuggingFaceBrowserUiState).query.length == 0) {
                    val placeholder = n2.q_2.t0(composerImpl, R.string.models_search_hf_placeholder)
                    val text3 = colors.text3
                    val fontSize = n2.a0_2.C(15)
                    val lineHeight = n2.a0_2.C(20)
                    // This call passes lineHeight C(20) followed by 2, false, 1, with trailing
                    // integers 3072, 3126, 119794. No other call in this class uses that
                    // combination.
                    k0.v2_2.b(
                        placeholder,
                        null,
                        text3,
                        fontSize,
                        null,
                        null,
                        0L,
                        null,
                        lineHeight, 2, false, 1, 0, null,
                        composerImpl, 3072, 3126, 119794
                    )
                }
                composerImpl.r(false)
                // Emission and the closing calls match the String-based field cases, so only the
                // value check differs for this state type.
                g0.e_2.t(flags and 0xe, field, composerImpl, false, true)
                composerImpl.r(false)
                composerImpl.r(false)
                return Unit
            }
            // Case 3 ignores p1, uses the 0x11 guard like case 1, and never reads queryState's
            // value. queryState only goes into the click handler built below.
            3 -> {
                val composer = p2 as m0.l_2
                val flags = (p3 as Number).toInt()
                if ((flags and 0x11) == 16) {
                    val composerImpl = composer as m0.p_2
                    if (composerImpl.D()) {
                        composerImpl.P()
                        return Unit
                    }
                }
                val composerImpl = composer as m0.p_2
                composerImpl.V(-1429642719)
                // The value from L() is compared with the marker m0.k_2.b. Only when they are
                // equal is a new object made by p8.a_2.r. Otherwise the returned object is reused,
                // and either way it must cast to w.k_2. Unlike onClick below, no h0 call follows.
                val rememberedSource = composerImpl.L()
                val empty = m0.k_2.b
                val interactionSource =
                    (if (rememberedSource == empty) p8.a_2.r(composerImpl) else rememberedSource) as w.k_2
                composerImpl.r(false)
                val modifier = y0.m_2.Companion
                // The chain from the inside out is d_2.e(modifier, 1.0f), then pressScale with
                // 0.98f and interactionSource, then clipShape with e0.e_2.a(22f). background,
                // clickable and padding wrap this in turn, so each step applies to everything
                // built before it.
                val clipped = ModifierExtensions.clipShape(
                    ModifierExtensions.pressScale(
                        androidx.compose.foundation.layout.d_2.e(modifier, 1.0f),
                        0.98f,
                        interactionSource
                    ),
                    e0.e_2.a(22f)
                )
                val surfaceSolid = colors.surfaceSolid
                val rectangleShape = e1.c1_2.a
                // The shape passed here is rectangleShape (e1.c1_2.a). The 22f rounding enters
                // only through clipShape above, and the fill is colors.surfaceSolid.
                val background = androidx.compose.foundation.a_2.b(clipped, surfaceSolid, rectangleShape)
                val role = a0.h1_2.w(z1.h.Companion, 0, composerImpl, -1429642050)
                // The same marker test as interactionSource, but a new
                // StateActionLambda(queryState, 15) is also handed to h0. Any non-marker value
                // from L() is cast to i9.a_2 and used as it is.
                var onClick = composerImpl.L()
                if (onClick == empty) {
                    onClick = StateActionLambda(queryState, 15)
                    composerImpl.h0(onClick)
                }
                val clickAction = onClick as i9.a_2
                composerImpl.r(false)
                // interactionSource goes both here and into pressScale, so both read one source.
                // The positional arguments after it are null, false, role, clickAction and 12.
                val clickable =
                    androidx.compose.foundation.a_2.d(background, interactionSource, null, false, role, clickAction, 12)
                // f = 14f is both the second padding value (the first is 16f) and the first
                // argument to a0.h1_2.r, which builds the row's measure policy with y0.a_2.k.
                val f = 14f
                val padding = androidx.compose.foundation.layout.a_2.l(clickable, 16f, f)
                val rowMeasurePolicy = a0.h1_2.r(f, composerImpl, 693286680, y0.a_2.k, composerImpl)
                composerImpl.V(-1323940314)
                val density = composerImpl.P
                val compositionContext = composerImpl.n()
                val composeUiNode = t1.i_2.b
                val function = r1.z0_2.h(padding)
                composerImpl.Y()
                if (composerImpl.O) {
                    composerImpl.m(composeUiNode)
                } else {
                    composerImpl.k0()
                }
                val setMeasurePolicy = t1.i_2.e
                m0.q_2.R(setMeasurePolicy, rowMeasurePolicy, composerImpl)
                val setCompositionLocals = t1.i_2.d
                m0.q_2.R(setCompositionLocals, compositionContext, composerImpl)
                val dp = t1.i_2.f
                if (composerImpl.O || composerImpl.L() != density) {
                    p8.a_2.s(density, composerImpl, density, dp)
                }
                // Case 3 uses p8.a_2.w where the field cases use p8.a_2.t. It repeats for the box
                // and the column below, each time with that layout's own function from r1.z0_2.h.
                p8.a_2.w(composerImpl, function, composerImpl, 0, 2058660585)
                // mBox starts from d_2.m(modifier, 40f), the same call the icon uses with 20f. It
                // is clipped with e0.e_2.a and filled with colors.surface2 over rectangleShape.
                val mBox = androidx.compose.foundation.a_2.b(
                    ModifierExtensions.clipShape(androidx.compose.foundation.layout.d_2.m(modifier, 40f), e0.e_2.a),
                    colors.surface2,
                    rectangleShape
                )
                composerImpl.V(733328855)
                // The inner box is built with y0.a_2.f rather than boxAlignment.
                val boxMeasurePolicy = x.m_2.c(y0.a_2.f, false, composerImpl)
                composerImpl.V(-1323940314)
                // Each nested layout captures its own density and compositionContext (density1,
                // density2, and so on). composeUiNode, setMeasurePolicy, setCompositionLocals and
                // dp from the row step are reused unchanged.
                val density1 = composerImpl.P
                val compositionContext1 = composerImpl.n()
                val function3 = r1.z0_2.h(mBox)
                composerImpl.Y()
                if (composerImpl.O) {
                    composerImpl.m(composeUiNode)
                } else {
                    composerImpl.k0()
                }
                m0.q_2.R(setMeasurePolicy, boxMeasurePolicy, composerImpl)
                m0.q_2.R(setCompositionLocals, compositionContext1, composerImpl)
                if (composerImpl.O || composerImpl.L() != density1) {
                    p8.a_2.s(density1, composerImpl, density1, dp)
                }
                p8.a_2.w(composerImpl, function3, composerImpl, 0, 2058660585)
                val painterResource = n2.c_2.Y(composerImpl, R.drawable.ic_lucide_upload)
                val text2 = colors.text2
                // The icon is ic_lucide_upload with a null second argument, d_2.m(modifier, 20f),
                // and tint colors.text2. The trailing values are 432, 0.
                k0.u_2.a(
                    painterResource,
                    null,
                    androidx.compose.foundation.layout.d_2.m(modifier, 20f),
                    text2,
                    composerImpl,
                    432, 0
                )
                // Each p8.a_2.w content block is followed by one p8.a_2.x call, in reverse order
                // of opening: this one after the box, then the column and the row at the end.
                p8.a_2.x(composerImpl, false, true, false, false)
                // The column takes x.a1_2.d(modifier, 1.0f) and the spacing x.h.i(2f), with
                // y0.a_2.m as its second policy argument.
                val columnModifier = x.a1_2.d(modifier, 1.0f)
                val spacedBy = x.h.i(2f)
                composerImpl.V(-483455358)
                val columnMeasurePolicy = x.r_2.a(spacedBy, y0.a_2.m, composerImpl)
                composerImpl.V(-1323940314)
                val density2 = composerImpl.P
                val compositionContext2 = composerImpl.n()
                val function4 = r1.z0_2.h(columnModifier)
                composerImpl.Y()
                if (composerImpl.O) {
                    composerImpl.m(composeUiNode)
                } else {
                    composerImpl.k0()
                }
                m0.q_2.R(setMeasurePolicy, columnMeasurePolicy, composerImpl)
                m0.q_2.R(setCompositionLocals, compositionContext2, composerImpl)
                if (composerImpl.O || composerImpl.L() != density2) {
                    p8.a_2.s(density2, composerImpl, density2, dp)
                }
                p8.a_2.w(composerImpl, function4, composerImpl, 0, 2058660585)
                val title = n2.q_2.t0(composerImpl, R.string.models_add_model_title)
                val text = colors.text
                val fontSize = n2.a0_2.C(15)
                // The title uses colors.text, size argument 15 and weight g2.d0.p. Passing a
                // weight is why its trailing integers (199680, 0, 131026) differ from the
                // subtitle's.
                k0.v2_2.b(
                    title,
                    null,
                    text,
                    fontSize,
                    g2.d0.p,
                    null,
                    0L,
                    null,
                    0L, 0,
                    false, 0, 0, null,
                    composerImpl, 199680, 0, 131026
                )
                // The subtitle uses the plain hint shape with colors.text3 and size argument 13,
                // so its trailing integers are 3072, 0, 131058.
                k0.v2_2.b(
                    n2.q_2.t0(composerImpl, R.string.models_add_model_subtitle),
                    null,
                    colors.text3,
                    n2.a0_2.C(13),
                    null,
                    null,
                    0L,
                    null,
                    0L,
                    0,
                    false, 0, 0, null,
                    composerImpl, 3072, 0, 131058
                )
                p8.a_2.x(composerImpl, false, true, false, false)
                // This last p8.a_2.x call follows the column's and matches the row opened first,
                // ending case 3 before it returns Unit.
                p8.a_2.x(composerImpl, false, true, false, false)
                return Unit
            }
            // Case 4 draws notebooks_quiz_focus_hint at size argument 15 with the plain hint
            // shape.
            4 -> {
                val field = p1 as i9.m_2
                val composer = p2 as m0.l_2
                var flags = (p3 as Number).toInt()
                if ((flags and 6) == 0) {
                    flags = flags or (if ((composer as m0.p_2).h(field)) 4 else 2)
                }
                if ((flags and 0x13) == 18) {
                    val composerImpl = composer as m0.p_2
                    if (composerImpl.D()) {
                        composerImpl.P()
                        return Unit
                    }
                }
                val modifier1 = androidx.compose.foundation.layout.d_2.e(y0.m_2.Companion, 1.0f)
                val composerImpl = composer as m0.p_2
                composerImpl.V(733328855)
                val boxMeasurePolicy = x.m_2.c(boxAlignment, false, composerImpl)
                composerImpl.V(-1323940314)
                val density = composerImpl.P
                val compositionContext = composerImpl.n()
                val composeUiNode = t1.i_2.b
                val function = r1.z0_2.h(modifier1)
                composerImpl.Y()
                if (composerImpl.O) {
                    composerImpl.m(composeUiNode)
                } else {
                    composerImpl.k0()
                }
                m0.q_2.R(t1.i_2.e, boxMeasurePolicy, composerImpl)
                m0.q_2.R(t1.i_2.d, compositionContext, composerImpl)
                val dp = t1.i_2.f
                if (composerImpl.O || composerImpl.L() != density) {
                    p8.a_2.s(density, composerImpl, density, dp)
                }
                p8.a_2.t(0, function, m0.f2_2(composerImpl), composerImpl, 2058660585)
                // -1071456396 belongs to this case only.
                composerImpl.V(-1071456396)
                // As in the other String cases, a non-String value throws here, and an empty
                // String shows the hint.
                if ((queryState.value as String).length == 0) {
                    k0.v2_2.b(
                        n2.q_2.t0(composerImpl, R.string.notebooks_quiz_focus_hint),
                        null,
                        colors.text3,
                        n2.a0_2.C(15),
                        null,
                        null,
                        0L,
                        null,
                        0L, 0,
                        false, 0, 0, null,
                        composerImpl, 3072, 0, 131058
                    )
                }
                composerImpl.r(false)
                g0.e_2.t(flags and 0xe, field, composerImpl, false, true)
                composerImpl.r(false)
                composerImpl.r(false)
                return Unit
            }
            // Case 5 draws notebooks_title_placeholder at size argument 15. Apart from the
            // resource and the number passed to V, it is identical to case 4.
            5 -> {
                val field = p1 as i9.m_2
                val composer = p2 as m0.l_2
                var flags = (p3 as Number).toInt()
                if ((flags and 6) == 0) {
                    flags = flags or (if ((composer as m0.p_2).h(field)) 4 else 2)
                }
                if ((flags and 0x13) == 18) {
                    val composerImpl = composer as m0.p_2
                    if (composerImpl.D()) {
                        composerImpl.P()
                        return Unit
                    }
                }
                val modifier1 = androidx.compose.foundation.layout.d_2.e(y0.m_2.Companion, 1.0f)
                val composerImpl = composer as m0.p_2
                composerImpl.V(733328855)
                val boxMeasurePolicy = x.m_2.c(boxAlignment, false, composerImpl)
                composerImpl.V(-1323940314)
                val density = composerImpl.P
                val compositionContext = composerImpl.n()
                val composeUiNode = t1.i_2.b
                val function = r1.z0_2.h(modifier1)
                composerImpl.Y()
                if (composerImpl.O) {
                    composerImpl.m(composeUiNode)
                } else {
                    composerImpl.k0()
                }
                m0.q_2.R(t1.i_2.e, boxMeasurePolicy, composerImpl)
                m0.q_2.R(t1.i_2.d, compositionContext, composerImpl)
                val dp = t1.i_2.f
                if (composerImpl.O || composerImpl.L() != density) {
                    p8.a_2.s(density, composerImpl, density, dp)
                }
                p8.a_2.t(0, function, m0.f2_2(composerImpl), composerImpl, 2058660585)
                composerImpl.V(376267713)
                // The hint disappears as soon as the String has one character, including a space.
                if ((queryState.value as String).length == 0) {
                    k0.v2_2.b(
                        n2.q_2.t0(composerImpl, R.string.notebooks_title_placeholder),
                        null,
                        colors.text3,
                        n2.a0_2.C(15),
                        null,
                        null,
                        0L,
                        null,
                        0L, 0,
                        false, 0, 0, null,
                        composerImpl, 3072, 0, 131058
                    )
                }
                composerImpl.r(false)
                g0.e_2.t(flags and 0xe, field, composerImpl, false, true)
                composerImpl.r(false)
                composerImpl.r(false)
                return Unit
            }
            // Case 6 draws cloud_providers_add_model_placeholder at size argument B(13.5), the
            // smallest hint size in this class, with a line height argument of C(18).
            6 -> {
                val field = p1 as i9.m_2
                val composer = p2 as m0.l_2
                var flags = (p3 as Number).toInt()
                if ((flags and 6) == 0) {
                    flags = flags or (if ((composer as m0.p_2).h(field)) 4 else 2)
                }
                if ((flags and 0x13) == 18) {
                    val composerImpl = composer as m0.p_2
                    if (composerImpl.D()) {
                        composerImpl.P()
                        return Unit
                    }
                }
                val modifier1 = androidx.compose.foundation.layout.d_2.e(y0.m_2.Companion, 1.0f)
                val composerImpl = composer as m0.p_2
                composerImpl.V(733328855)
                val boxMeasurePolicy = x.m_2.c(boxAlignment, false, composerImpl)
                composerImpl.V(-1323940314)
                val density = composerImpl.P
                val compositionContext = composerImpl.n()
                val composeUiNode = t1.i_2.b
                val function = r1.z0_2.h(modifier1)
                composerImpl.Y()
                if (composerImpl.O) {
                    composerImpl.m(composeUiNode)
                } else {
                    composerImpl.k0()
                }
                m0.q_2.R(t1.i_2.e, boxMeasurePolicy, composerImpl)
                m0.q_2.R(t1.i_2.d, compositionContext, composerImpl)
                val dp = t1.i_2.f
                if (composerImpl.O || composerImpl.L() != density) {
                    p8.a_2.s(density, composerImpl, density, dp)
                }
                p8.a_2.t(0, function, m0.f2_2(composerImpl), composerImpl, 2058660585)
                composerImpl.V(1887303935)
                if ((queryState.value as String).length == 0) {
                    // Compared with case 5, this call adds C(18) in the ninth position and a 1
                    // among the later arguments, and its last three integers are 3072, 3462,
                    // 117746 instead of 3072, 0, 131058.
                    k0.v2_2.b(
                        n2.q_2.t0(composerImpl, R.string.cloud_providers_add_model_placeholder),
                        null,
                        colors.text3,
                        n2.a0_2.B(13.5),
                        null,
                        null,
                        0L,
                        null,
                        n2.a0_2.C(18),
                        0, false, 1, 0, null,
                        composerImpl, 3072, 3462, 117746
                    )
                }
                composerImpl.r(false)
                g0.e_2.t(flags and 0xe, field, composerImpl, false, true)
                composerImpl.r(false)
                composerImpl.r(false)
                return Unit
            }
            // Case 7 draws plugins_form_name_placeholder at size argument B(14.5), the same size
            // as cases 8, 9 and 11.
            7 -> {
                val field = p1 as i9.m_2
                val composer = p2 as m0.l_2
                var flags = (p3 as Number).toInt()
                if ((flags and 6) == 0) {
                    flags = flags or (if ((composer as m0.p_2).h(field)) 4 else 2)
                }
                if ((flags and 0x13) == 18) {
                    val composerImpl = composer as m0.p_2
                    if (composerImpl.D()) {
                        composerImpl.P()
                        return Unit
                    }
                }
                val modifier1 = androidx.compose.foundation.layout.d_2.e(y0.m_2.Companion, 1.0f)
                val composerImpl = composer as m0.p_2
                composerImpl.V(733328855)
                val boxMeasurePolicy = x.m_2.c(boxAlignment, false, composerImpl)
                composerImpl.V(-1323940314)
                val density = composerImpl.P
                val compositionContext = composerImpl.n()
                val composeUiNode = t1.i_2.b
                val function = r1.z0_2.h(modifier1)
                composerImpl.Y()
                if (composerImpl.O) {
                    composerImpl.m(composeUiNode)
                } else {
                    composerImpl.k0()
                }
                m0.q_2.R(t1.i_2.e, boxMeasurePolicy, composerImpl)
                m0.q_2.R(t1.i_2.d, compositionContext, composerImpl)
                val dp = t1.i_2.f
                if (composerImpl.O || composerImpl.L() != density) {
                    p8.a_2.s(density, composerImpl, density, dp)
                }
                p8.a_2.t(0, function, m0.f2_2(composerImpl), composerImpl, 2058660585)
                composerImpl.V(-2021979788)
                val items = PluginComposables.items
                if ((queryState.value as String).length == 0) {
                    // colors.text3 is read into a local only here. It is the same colour the other
                    // cases read inline.
                    val text3 = colors.text3
                    k0.v2_2.b(
                        n2.q_2.t0(
                            composerImpl,
                            R.string.plugins_form_name_placeholder
                        ),
                        null,
                        text3,
                        n2.a0_2.B(14.5),
                        null,
                        null,
                        0L,
                        null,
                        0L, 0,
                        false, 0, 0, null,
                        composerImpl, 3072, 0, 131058
                    )
                }
                composerImpl.r(false)
                g0.e_2.t(flags and 0xe, field, composerImpl, false, true)
                composerImpl.r(false)
                composerImpl.r(false)
                return Unit
            }
            // Case 8 draws plugins_form_desc_placeholder. Its call shape matches case 7 exactly.
            8 -> {
                val field = p1 as i9.m_2
                val composer = p2 as m0.l_2
                var flags = (p3 as Number).toInt()
                if ((flags and 6) == 0) {
                    flags = flags or (if ((composer as m0.p_2).h(field)) 4 else 2)
                }
                if ((flags and 0x13) == 18) {
                    val composerImpl = composer as m0.p_2
                    if (composerImpl.D()) {
                        composerImpl.P()
                        return Unit
                    }
                }
                val modifier1 = androidx.compose.foundation.layout.d_2.e(y0.m_2.Companion, 1.0f)
                val composerImpl = composer as m0.p_2
                composerImpl.V(733328855)
                val boxMeasurePolicy = x.m_2.c(boxAlignment, false, composerImpl)
                composerImpl.V(-1323940314)
                val density = composerImpl.P
                val compositionContext = composerImpl.n()
                val composeUiNode = t1.i_2.b
                val function = r1.z0_2.h(modifier1)
                composerImpl.Y()
                if (composerImpl.O) {
                    composerImpl.m(composeUiNode)
                } else {
                    composerImpl.k0()
                }
                m0.q_2.R(t1.i_2.e, boxMeasurePolicy, composerImpl)
                m0.q_2.R(t1.i_2.d, compositionContext, composerImpl)
                val dp = t1.i_2.f
                if (composerImpl.O || composerImpl.L() != density) {
                    p8.a_2.s(density, composerImpl, density, dp)
                }
                p8.a_2.t(0, function, m0.f2_2(composerImpl), composerImpl, 2058660585)
                composerImpl.V(-2021977785)
                val items = PluginComposables.items
                // Only an exactly empty String shows the description hint.
                if ((queryState.value as String).length == 0) {
                    k0.v2_2.b(
                        n2.q_2.t0(composerImpl, R.string.plugins_form_desc_placeholder),
                        null,
                        colors.text3,
                        n2.a0_2.B(14.5),
                        null,
                        null,
                        0L,
                        null,
                        0L, 0,
                        false, 0, 0, null,
                        composerImpl, 3072, 0, 131058
                    )
                }
                composerImpl.r(false)
                g0.e_2.t(flags and 0xe, field, composerImpl, false, true)
                composerImpl.r(false)
                composerImpl.r(false)
                return Unit
            }
            // Case 9 draws plugins_form_emoji_placeholder with the plain hint shape at size
            // B(14.5).
            9 -> {
                val field = p1 as i9.m_2
                val composer = p2 as m0.l_2
                var flags = (p3 as Number).toInt()
                if ((flags and 6) == 0) {
                    flags = flags or (if ((composer as m0.p_2).h(field)) 4 else 2)
                }
                if ((flags and 0x13) == 18) {
                    val composerImpl = composer as m0.p_2
                    if (composerImpl.D()) {
                        composerImpl.P()
                        return Unit
                    }
                }
                val modifier0 = androidx.compose.foundation.layout.d_2.e(y0.m_2.Companion, 1.0f)
                val composerImpl = composer as m0.p_2
                composerImpl.V(733328855)
                val boxMeasurePolicy = x.m_2.c(boxAlignment, false, composerImpl)
                composerImpl.V(-1323940314)
                val density = composerImpl.P
                val compositionContext = composerImpl.n()
                val composeUiNode = t1.i_2.b
                val function = r1.z0_2.h(modifier0)
                composerImpl.Y()
                if (composerImpl.O) {
                    composerImpl.m(composeUiNode)
                } else {
                    composerImpl.k0()
                }
                m0.q_2.R(t1.i_2.e, boxMeasurePolicy, composerImpl)
                m0.q_2.R(t1.i_2.d, compositionContext, composerImpl)
                // Here the t1.i_2.f value is named node rather than dp. It is the same property
                // that every other layout block passes last to p8.a_2.s.
                val node = t1.i_2.f
                if (composerImpl.O || composerImpl.L() != density) {
                    p8.a_2.s(density, composerImpl, density, node)
                }
                p8.a_2.t(0, function, m0.f2_2(composerImpl), composerImpl, 2058660585)
                composerImpl.V(854658825)
                val items = PluginComposables.items
                if ((queryState.value as String).length == 0) {
                    k0.v2_2.b(
                        n2.q_2.t0(composerImpl, R.string.plugins_form_emoji_placeholder),
                        null,
                        colors.text3,
                        n2.a0_2.B(14.5),
                        null,
                        null,
                        0L,
                        null,
                        0L, 0, false, 0, 0, null,
                        composerImpl, 3072, 0, 131058
                    )
                }
                composerImpl.r(false)
                g0.e_2.t(flags and 0xe, field, composerImpl, false, true)
                composerImpl.r(false)
                composerImpl.r(false)
                return Unit
            }
            // Case 10 draws plugins_form_instructions_placeholder at size argument C(14).
            10 -> {
                val field = p1 as i9.m_2
                val composer = p2 as m0.l_2
                var flags = (p3 as Number).toInt()
                if ((flags and 6) == 0) {
                    flags = flags or (if ((composer as m0.p_2).h(field)) 4 else 2)
                }
                if ((flags and 0x13) == 18) {
                    val composerImpl = composer as m0.p_2
                    if (composerImpl.D()) {
                        composerImpl.P()
                        return Unit
                    }
                }
                val modifier1 = androidx.compose.foundation.layout.d_2.e(y0.m_2.Companion, 1.0f)
                val composerImpl = composer as m0.p_2
                composerImpl.V(733328855)
                // This is the only case that passes y0.a_2.b here instead of boxAlignment, so its
                // box is built with a different alignment value from the other field cases.
                val boxMeasurePolicy = x.m_2.c(y0.a_2.b, false, composerImpl)
                composerImpl.V(-1323940314)
                val density = composerImpl.P
                val compositionContext = composerImpl.n()
                val composeUiNode = t1.i_2.b
                val function = r1.z0_2.h(modifier1)
                composerImpl.Y()
                if (composerImpl.O) {
                    composerImpl.m(composeUiNode)
                } else {
                    composerImpl.k0()
                }
                m0.q_2.R(t1.i_2.e, boxMeasurePolicy, composerImpl)
                m0.q_2.R(t1.i_2.d, compositionContext, composerImpl)
                val dp = t1.i_2.f
                if (composerImpl.O || composerImpl.L() != density) {
                    p8.a_2.s(density, composerImpl, density, dp)
                }
                p8.a_2.t(0, function, m0.f2_2(composerImpl), composerImpl, 2058660585)
                composerImpl.V(-2021970150)
                val items = PluginComposables.items
                if ((queryState.value as String).length == 0) {
                    val b = n2.q_2.t0(composerImpl, R.string.plugins_form_instructions_placeholder)
                    val text3 = colors.text3
                    val fontSize = n2.a0_2.C(14)
                    val lineHeight = n2.a0_2.C(20)
                    // The line height travels inside the b2.d0 style object with platformStyle
                    // b2.v_2() and lineHeightStyle m2.t_2(m2.p_2.a, 17). Cases 2, 6, 13 and else
                    // pass it through the ninth positional argument instead.
                    val platformStyle = b2.v_2()
                    val lineHeightAlignment = m2.p_2.a
                    val lineHeightStyle = m2.t_2(lineHeightAlignment, 17)
                    // The ninth positional argument stays 0L, the style takes the otherwise null
                    // slot, and the last integer becomes 65522.
                    k0.v2_2.b(
                        b,
                        null,
                        text3,
                        fontSize,
                        null,
                        null,
                        0L,
                        null,
                        0L, 0,
                        false, 0, 0,
                        b2.d0(0L, 0L, null, null, 0L, 0, lineHeight, platformStyle, lineHeightStyle, 15073279),
                        composerImpl, 3072, 0, 65522
                    )
                }
                composerImpl.r(false)
                g0.e_2.t(flags and 0xe, field, composerImpl, false, true)
                composerImpl.r(false)
                composerImpl.r(false)
                return Unit
            }
            // Cases 11 to 13 return the helper's result unchanged, which is always Unit.
            11 -> return renderGreetingField(p1, p2, p3)
            12 -> return renderPromptField(p1, p2, p3)
            13 -> return renderUsernameField(p1, p2, p3)
            else -> {
                // Any screenId not matched above, including negatives and values from 14 upward,
                // lands here.
                val field = p1 as i9.m_2
                val composer = p2 as m0.l_2
                var flags = (p3 as Number).toInt()
                if ((flags and 6) == 0) {
                    flags = flags or (if ((composer as m0.p_2).h(field)) 4 else 2)
                }
                if ((flags and 0x13) == 18) {
                    val composerImpl = composer as m0.p_2
                    if (composerImpl.D()) {
                        composerImpl.P()
                        return Unit
                    }
                }
                val modifier1 = androidx.compose.foundation.layout.d_2.e(y0.m_2.Companion, 1.0f)
                val composerImpl = composer as m0.p_2
                composerImpl.V(733328855)
                val boxMeasurePolicy = x.m_2.c(boxAlignment, false, composerImpl)
                composerImpl.V(-1323940314)
                val density = composerImpl.P
                val compositionContext = composerImpl.n()
                val composeUiNode = t1.i_2.b
                val function = r1.z0_2.h(modifier1)
                composerImpl.Y()
                if (composerImpl.O) {
                    composerImpl.m(composeUiNode)
                } else {
                    composerImpl.k0()
                }
                m0.q_2.R(t1.i_2.e, boxMeasurePolicy, composerImpl)
                m0.q_2.R(t1.i_2.d, compositionContext, composerImpl)
                val dp = t1.i_2.f
                if (composerImpl.O || composerImpl.L() != density) {
                    p8.a_2.s(density, composerImpl, density, dp)
                }
                p8.a_2.t(0, function, m0.f2_2(composerImpl), composerImpl, 2058660585)
                // 702525405 belongs to this branch only, distinct from renderUsernameField's
                // 702522775 even though the two share a call shape.
                composerImpl.V(702525405)
                if ((queryState.value as String).length == 0) {
                    // The hint is settings_profile_name_placeholder at size argument 15, with
                    // C(20) in the ninth position and trailing integers 3072, 6, 130034.
                    val b = n2.q_2.t0(composerImpl, R.string.settings_profile_name_placeholder)
                    val text3 = colors.text3
                    val fontSize = n2.a0_2.C(15)
                    k0.v2_2.b(
                        b,
                        null,
                        text3,
                        fontSize,
                        null,
                        null,
                        0L,
                        null,
                        n2.a0_2.C(20),
                        0, false, 0, 0, null,
                        composerImpl, 3072, 6, 130034
                    )
                }
                composerImpl.r(false)
                // Like every field case, this passes flags and 0xe with the field after the
                // optional hint and closes with the three r(false) calls.
                g0.e_2.t(flags and 0xe, field, composerImpl, false, true)
                composerImpl.r(false)
                composerImpl.r(false)
                return Unit
            }
        }
    }
}
