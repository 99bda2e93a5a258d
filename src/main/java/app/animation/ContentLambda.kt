package app.animation

import androidx.compose.runtime.Composable
import app.ui.components.ConfirmDialog

/**
 * Composable content that shows [ConfirmDialog] with the captured arguments.
 */
class ContentLambda(
    private val visible: Boolean,
    private val title: String,
    private val message: String,
    private val confirmText: String,
    private val dismissText: String,
    private val isDestructive: Boolean,
    private val active: Boolean,
    private val onConfirm: () -> Unit,
    private val onDismiss: () -> Unit,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // The captured values are forwarded unchanged, except active, which the shared
        // ConfirmDialog has no parameter for. This class holds no state, so what shows depends
        // only on ConfirmDialog and these arguments.
        ConfirmDialog(
            visible = visible,
            title = title,
            message = message,
            confirmText = confirmText,
            dismissText = dismissText,
            isDestructive = isDestructive,
            onConfirm = onConfirm,
            onDismiss = onDismiss,
        )
    }
}
