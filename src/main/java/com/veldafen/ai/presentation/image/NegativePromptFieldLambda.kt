package com.veldafen.ai.presentation.image

import androidx.compose.foundation.layout.d_2
import b2.d0
import b2.v_2
import com.veldafen.ai.R
import g0.e_2
import i9.m_2
import app.compose.state.v2_2
import app.ai.tasks.f2_2
import app.ai.tasks.l_2
import app.ai.tasks.p_2
import app.ai.tasks.q_2
import n2.a0_2
import r1.z0_2
import t1.i_2
import app.theme.AppUiColors

// Decoration of the negative prompt field: a layout node that shows the
// placeholder while the prompt is empty, followed by the inner text field.
private class NegativePromptFieldLambda(
    private val uiState: ImageGeneratorUiState,
    private val colors: AppUiColors,
) : (m_2, l_2, Int) -> Unit {
    override fun invoke(inner: m_2, composer: l_2, changed: Int) {
        var dirty = changed
        // When bits 6 of changed are clear, h(inner) decides the entry: 4 if it returns true,
        // otherwise 2.
        if ((dirty and 6) == 0) {
            dirty = dirty or if ((composer as p_2).h(inner)) 4 else 2
        }
        // Skip recomposition when nothing relevant changed
        if ((dirty and 0x13) == 18) {
            val skipping = composer as p_2
            if (skipping.D()) {
                skipping.P()
                return
            }
        }
        val modifier = d_2.e(y0.m_2.Companion, 1.0f)
        val p = composer as p_2
        p.V(733328855)
        val measurePolicy = x.m_2.c(y0.a_2.b, false, p)
        p.V(-1323940314)
        val compositeKeyHash = p.P
        val localMap = p.n()
        val factory = i_2.b
        val materializer = z0_2.h(modifier)
        p.Y()
        if (p.O) {
            p.m(factory)
        } else {
            p.k0()
        }
        q_2.R(i_2.e, measurePolicy, p)
        q_2.R(i_2.d, localMap, p)
        val setCompositeKeyHash = i_2.f
        // The hash is written when O is set and again whenever L() no longer equals
        // compositeKeyHash.
        if (p.O || p.L() != compositeKeyHash) {
            p8.a_2.s(compositeKeyHash, p, compositeKeyHash, setCompositeKeyHash)
        }
        p8.a_2.t(0, materializer, f2_2(p), p, 2058660585)
        p.V(1967518453)
        // The placeholder shows only while negativePrompt is empty; any character, even a space,
        // hides it.
        if (uiState.negativePrompt.isEmpty()) {
            val text = n2.q_2.t0(p, R.string.image_settings_negative_prompt_placeholder)
            val color = colors.text3
            val fontSize = a0_2.C(14)
            val platformStyle = v_2()
            val lineHeightStyle = m2.t_2(m2.p_2.a, 17)
            v2_2.b(
                text, null, color, fontSize, null, null, 0L, null, 0L, 0, false, 0, 0,
                d0(0L, 0L, null, null, 0L, 0, 0L, platformStyle, lineHeightStyle, 15204351),
                p, 3072, 0, 65522,
            )
        }
        // The inner field is emitted after the placeholder branch closes, so it appears either
        // way.
        p.r(false)
        // dirty and 0xe keeps bits 1 to 3 only, passing inner's flags on.
        e_2.t(dirty and 0xe, inner, p, false, true)
        p.r(false)
        p.r(false)
    }
}
