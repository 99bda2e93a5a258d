/*
 * Calls k9.b_2.k again with every captured argument and the supplied composer, ignoring the force
 * value it is given. Bit 0 of changedFlags is set before both flag words pass through
 * updateChangedFlags.
 */
package app.ui.widgets

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

/**
 * Recomposes the holder content with the captured arguments.
 */
class ContentRestartLambda(
    private val modifier: Modifier,
    private val holder: ModelHolder,
    private val layoutValues: x.s0_2,
    private val behavior: v.k_2,
    private val enabled: Boolean,
    private val spacing: Float,
    private val config: ContentConfig,
    private val connection: n1.a_2,
    private val onChange: (Any?) -> Any?,
    private val alignment: y0.d_2,
    private val content: u0.a_2,
    private val changedFlags: Int,
    private val defaultFlags: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, force: Int) {
        // The argument order must match k9.b_2.k exactly, because the two trailing flag words
        // share a type and a swap would still compile.
        k9.b_2.k(
            modifier,
            holder,
            layoutValues,
            behavior,
            enabled,
            spacing,
            config,
            connection,
            onChange,
            alignment,
            content,
            composer,
            updateChangedFlags(changedFlags or 1),
            updateChangedFlags(defaultFlags),
        )
    }
}
