package app.animation

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.components.AppBottomSheet

/**
 * Restart lambda that calls the bottom sheet again with the values captured here.
 */
class PanelContentWrapper(
    val visible: Boolean,
    val onDismiss: () -> Unit,
    val label: String,
    val modifier: Modifier,
    val fullHeight: Boolean,
    val skipPartiallyExpanded: Boolean,
    val content: @Composable ColumnScope.() -> Unit,
) : @Composable () -> Unit {
    /**
     * The shared AppBottomSheet takes no modifier; the two flags are its full-height and
     * skip-partially-expanded switches.
     */
    @Composable
    override fun invoke() {
        AppBottomSheet(
            visible,
            onDismiss,
            label,
            fullHeight = fullHeight,
            skipPartiallyExpanded = skipPartiallyExpanded,
            content = content,
        )
    }
}
