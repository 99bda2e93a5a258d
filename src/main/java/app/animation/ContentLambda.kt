package app.animation

import androidx.compose.runtime.Composable
import app.ui.components.ConfirmDialog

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
        // The captured values are forwarded unchanged, except active, which the shared
        // ConfirmDialog has no parameter for. This class holds no state, so what shows depends
        // only on ConfirmDialog and these arguments.
        ConfirmDialog(
            visible = enabled,
            title = title,
            message = subtitle,
            confirmText = hint,
            dismissText = label,
            isDestructive = checked,
            onConfirm = onClick,
            onDismiss = onLongClick,
        )
    }
}
