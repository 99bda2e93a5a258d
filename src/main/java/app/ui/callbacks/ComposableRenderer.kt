/*
 * Calls PanelContent again with the captured preview flag, content and flag words, setting bit 0
 * of flags; the changed argument it receives is ignored.
 */
package app.ui.callbacks

import androidx.compose.runtime.Composer
import app.ui.widgets.PanelContent

/**
 * Renders composable content with flags.
 */
class ComposableRenderer(
    private val showPreview: Boolean,
    private val content: () -> Unit,
    private val flags: Int,
    private val extraFlags: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        PanelContent(
            showPreview,
            content,
            composer,
            flags or 1,
            extraFlags,
        )
    }
}
