package app.animation

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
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
    private val changed: Int,
    private val changed1: Int,
    private val defaults: Int
) : (Composer, Int) -> Unit {
    /**
     * The incoming changedFlags are ignored, and both captured flag words are reused.
     */
    override fun invoke(composer: Composer, changedFlags: Int) {
        // Only the first flag word gets bit 0, which forces the restarted ModalDialog to run
        // rather than skip.
        val flags = updateChangedFlags(changed or 1)
        // changed1 holds the flags for the later parameters and is passed on without the force
        // bit.
        val flags1 = updateChangedFlags(changed1)
        ModalDialogs.ModalDialog(isVisible, iconId, headerText, subHeaderText, footerText, options, onOptionSelected, actionLabel, onAction, secondaryLabel, onSecondary, modifier, composer, flags, flags1, defaults)
    }
}
