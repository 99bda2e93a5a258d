/*
 * Stores twelve values and, on every invocation, passes them unchanged and in constructor order to
 * ModalDialogs.ModalDialog, keeping no state between calls.
 */
package app.animation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.dialog.ModalDialogs

// Restarts ModalDialog with the arguments captured from the previous composition.
class ModalDialogLambda(
    private val isVisible: Boolean,
    private val iconId: Int,
    private val headerText: String,
    private val subHeaderText: String,
    private val footerText: String,
    private val options: List<*>,
    private val onOptionSelected: () -> Unit,
    private val actionLabel: String,
    private val onAction: () -> Unit,
    private val secondaryLabel: String?,
    private val onSecondary: (() -> Unit)?,
    private val modifier: Modifier,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The nullable secondaryLabel and onSecondary are forwarded as they are, null included.
        ModalDialogs.ModalDialog(isVisible, iconId, headerText, subHeaderText, footerText, options, onOptionSelected, actionLabel, onAction, secondaryLabel, onSecondary, modifier)
    }
}
