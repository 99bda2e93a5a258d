package app.chat.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.veldafen.ai.domain.model.SubscriptionTier

/**
 * Hides the keyboard, clears focus and closes the menu, then runs [onAllowed] if the
 * subscription tier allows the feature (variant 0: image studio, otherwise notebooks),
 * or shows the upgrade prompt.
 */
class TierGateAction(
    val keyboardController: SoftwareKeyboardController?,
    val focusManager: FocusManager,
    val onAllowed: () -> Unit,
    val menuExpanded: MutableState<Boolean>,
    val subscriptionTier: MutableState<SubscriptionTier>,
    val showUpgradePrompt: MutableState<Boolean>,
    val variant: Int,
) : () -> Unit {
    override fun invoke() {
        when (variant) {
            0 -> {
                // With no keyboard controller, this step is skipped and focus is still cleared.
                keyboardController?.hide()
                focusManager.clearFocus()
                menuExpanded.value = false
                // The keyboard, focus and menu are reset before this check, so they change whether
                // the feature opens or the upgrade prompt appears.
                if (!subscriptionTier.value.canUseImageStudio()) {
                    showUpgradePrompt.value = true
                } else {
                    // onAllowed runs only for a tier that permits the feature; otherwise only the
                    // prompt flag is set.
                    onAllowed()
                }
            }
            else -> {
                keyboardController?.hide()
                focusManager.clearFocus()
                menuExpanded.value = false
                // The notebook branch has the same order as the image studio branch; only the tier
                // check differs.
                if (!subscriptionTier.value.canUseNotebooks()) {
                    showUpgradePrompt.value = true
                } else {
                    onAllowed()
                }
            }
        }
    }
}
