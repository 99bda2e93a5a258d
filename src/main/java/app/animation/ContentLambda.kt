package app.animation

import androidx.compose.runtime.Composable
import app.dialog.ConfirmDialog

/**
 * Composable content that shows [ConfirmDialog] with the captured arguments.
 */
class ContentLambda(
    private val enabled: Boolean,
    private val title: String,
    private val subtitle: String,
    private val hint: String,
    private val label: String,
    private val checked: Boolean,
    private val active: Boolean,
    private val onClick: () -> Unit,
    private val onLongClick: () -> Unit,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Every captured value is forwarded unchanged. This class holds no state, so what shows
        // depends only on ConfirmDialog and these arguments.
        ConfirmDialog(
            enabled = enabled,
            title = title,
            subtitle = subtitle,
            hint = hint,
            label = label,
            checked = checked,
            active = active,
            onClick = onClick,
            onLongClick = onLongClick,
        )
    }
}
