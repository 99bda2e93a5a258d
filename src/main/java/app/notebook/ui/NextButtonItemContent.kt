package app.notebook.ui

import androidx.compose.foundation.a_2
import androidx.compose.foundation.layout.d_2
import androidx.compose.foundation.lazy.LazyItemScope

import com.veldafen.ai.R

import e1.c1_2

import groups.GroupHelpers

import app.lambdas.ComposeHelpers

import app.compose.state.v2_2

import kotlin.jvm.functions.Function3

import app.ai.tasks.a1_2
import app.ai.tasks.f2_2
import app.ai.tasks.i1_2

import modifiers.ModifierHelpers

import r1.z0_2

import theme.QuizColors

/**
 * questionIndex acts as the question total: it is compared with the pager index plus one and
 * handed to QuizActionLambda as count.
 */
class NextButtonItemContent(val palette: QuizColors, val questionIndex: Int, val pagerState: i1_2, val answerState: a1_2<Boolean>) : Function3<LazyItemScope, m0.l_2, Int, Unit> {
    override fun invoke(item: LazyItemScope, composer: m0.l_2, changed: Int) {
        // Nothing changed and the composer may skip: jump to the end of the group
        if ((changed and 0x11) == 16 && (composer as m0.p_2).D()) {
            composer.P()
            return
        }
        val modifierCompanion = y0.m_2.Companion
        n2.i_2.e(composer, d_2.g(modifierCompanion, 6))
        val composerImpl = composer as m0.p_2
        composerImpl.V(1493291422)
        val remembered = composerImpl.L()
        val empty = m0.k_2.b
        // Reusing the remembered source keeps one interaction source across recompositions; it
        // feeds both the press scale and the clickable, so the scale follows this button's
        // presses.
        val interactionSource = (if (remembered == empty) ComposeHelpers.rememberNewInteractionSource(composerImpl) else remembered) as w.k_2
        composerImpl.r(false)
        val clipped = ModifierHelpers.clipToShape(ModifierHelpers.scaleOnPress(d_2.g(d_2.e(modifierCompanion, 1.0f), 48), 0.98f, interactionSource), e0.e_2.a(999))
        val colors = this.palette
        val withBackground = a_2.b(clipped, colors.buttonBackground, c1_2.a)
        val role = GroupHelpers.startRoleGroup(z1.h.Companion, 0, composerImpl, 1493292181)
        val count = this.questionIndex
        val countChanged = composerImpl.d(count)
        var onClick = composerImpl.L()
        val indexState = this.pagerState
        // Only a count change rebuilds the click action; otherwise the remembered one is reused.
        if (countChanged || (onClick == empty)) {
            onClick = QuizActionLambda(count, indexState, this.answerState)
            composerImpl.h0(onClick)
        }
        composerImpl.r(false)
        val clickable = a_2.d(withBackground, interactionSource, null, false, role, (onClick as () -> Unit), 12)
        composerImpl.V(733328855)
        val measurePolicy = x.m_2.c(y0.a_2.f, false, composerImpl)
        composerImpl.V(-1323940314)
        val compositeKeyHash = composerImpl.P
        val localMap = composerImpl.n()
        val nodeFactory = t1.i_2.b
        val materializer = z0_2.h(clickable)
        composerImpl.Y()
        // Inserting creates a new layout node; otherwise the existing node is reused.
        if (composerImpl.O) composerImpl.m(nodeFactory)
        else composerImpl.k0()
        m0.q_2.R(t1.i_2.e, measurePolicy, composerImpl)
        m0.q_2.R(t1.i_2.d, localMap, composerImpl)
        val setCompositeKeyHash = t1.i_2.f
        // The key hash is written on insert or when the stored value differs, avoiding redundant
        // writes.
        if ((composerImpl.O || (composerImpl.L() != compositeKeyHash))) ComposeHelpers.applyCompositeKeyHash(compositeKeyHash, composerImpl, compositeKeyHash, setCompositeKeyHash)
        ComposeHelpers.invokeMaterializer(0, materializer, f2_2(composerImpl), composerImpl, 2058660585)
        val entries = quizEntries
        val groupKey: Int
        val labelRes: Int
        // The last question shows the results button instead of "next"
        if ((indexState.h() + 1) >= count) {
            // Each label branch has its own group key, so switching between them replaces the
            // group.
            groupKey = 187577124
            labelRes = R.string.quiz_see_results_btn
        } else {
            groupKey = 187577180
            labelRes = R.string.quiz_next_btn
        }
        val label = GroupHelpers.stringResourceInGroup(composerImpl, groupKey, labelRes, composerImpl, false)
        val textColor = colors.buttonText
        val fontSize = n2.a0_2.C(15)
        v2_2.b(label, null, textColor, fontSize, g2.d0.q, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 199680, 0, 131026)
        ComposeHelpers.endBoxGroups(composerImpl, false, true, false, false)
    }
}
