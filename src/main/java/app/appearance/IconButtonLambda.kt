package app.appearance

import app.theme.AppUiColors
import com.veldafen.ai.R
import app.compose.state.u_2
import app.compose.state.v2_2
import n2.c_2
import n2.q_2

/**
 * Draws the icon (or placeholder text) selected by [kind] in the theme's colors.
 */
class IconButtonLambda(
    private val theme: AppUiColors,
    private val kind: Int,
) : (m0.l_2, Int) -> Unit {
    override fun invoke(composer: m0.l_2, changed: Int) {
        // Nothing to redraw when the inputs are unchanged and the composer may skip
        if ((changed and 3) == 2 && (composer as m0.p_2).D()) {
            composer.P()
            return
        }
        // Kinds 0 to 11 and 14 all draw the 20-unit back arrow, except kind 4, which draws it at
        // 22; kind 12 draws a close icon at 20.
        when (kind) {
            // back arrow
            0, 1 -> {
                val icon = c_2.Y(composer, R.drawable.ic_lucide_arrow_left)
                u_2.a(icon, null, androidx.compose.foundation.layout.d_2.m(y0.m_2.Companion, 20f), theme.text, composer, 432, 0)
            }
            // back arrow
            2 -> {
                val icon = c_2.Y(composer, R.drawable.ic_lucide_arrow_left)
                u_2.a(icon, null, androidx.compose.foundation.layout.d_2.m(y0.m_2.Companion, 20f), theme.text, composer, 432, 0)
            }
            // back arrow
            3 -> {
                val icon = c_2.Y(composer, R.drawable.ic_lucide_arrow_left)
                u_2.a(icon, null, androidx.compose.foundation.layout.d_2.m(y0.m_2.Companion, 20f), theme.text, composer, 432, 0)
            }
            // back arrow, larger
            4 -> {
                val icon = c_2.Y(composer, R.drawable.ic_lucide_arrow_left)
                u_2.a(icon, null, androidx.compose.foundation.layout.d_2.m(y0.m_2.Companion, 22f), theme.text, composer, 432, 0)
            }
            // x close
            12 -> {
                val icon = c_2.Y(composer, R.drawable.ic_lucide_x)
                u_2.a(icon, null, androidx.compose.foundation.layout.d_2.m(y0.m_2.Companion, 20f), theme.text, composer, 432, 0)
            }
            // restore e-mail placeholder text
            13 -> {
                // Only kind 13 draws text, a string resource in theme.text3, instead of an icon.
                v2_2.b(
                    q_2.t0(composer, R.string.subscription_restore_email_placeholder), null, theme.text3, 0L, null,
                    null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131066
                )
            }
            // back arrow
            5, 6, 7, 8, 9, 10, 11, 14 -> {
                val icon = c_2.Y(composer, R.drawable.ic_lucide_arrow_left)
                u_2.a(icon, null, androidx.compose.foundation.layout.d_2.m(y0.m_2.Companion, 20f), theme.text, composer, 432, 0)
            }
            else -> {
                // Any unlisted kind, negatives included, falls back to a smaller 19-unit info icon
                // in theme.text2.
                val icon = c_2.Y(composer, R.drawable.ic_lucide_info)
                u_2.a(icon, null, androidx.compose.foundation.layout.d_2.m(y0.m_2.Companion, 19f), theme.text2, composer, 432, 0)
            }
        }
    }
}
