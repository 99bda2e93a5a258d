package app.animation

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import app.ui.util2.UiHelpers

/**
 * Restart lambda that calls BottomPanel again with the values captured here.
 */
class PanelContentWrapper(
    val visible: Boolean,
    val onDismiss: () -> Unit,
    val label: String,
    val modifier: Modifier,
    val showIcon: Boolean,
    val showBadge: Boolean,
    val content: ComposableLambda,
    val flags: Int,
    val extraFlags: Int,
) : (Composer, Int) -> Unit {
    /**
     * The incoming $force is ignored. The stored flags are used instead, with their lowest bit
     * set, and extraFlags is passed through unchanged.
     */
    override fun invoke(
        `$composer`: Composer,
        `$force`: Int
    ) {
        UiHelpers.BottomPanel(
            visible,
            onDismiss,
            label,
            modifier,
            showIcon,
            showBadge,
            content,
            `$composer`,
            updateChangedFlags(flags or 1),
            extraFlags,
        )
    }
}
