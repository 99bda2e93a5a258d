/*
 * Callback for a finished subscription lookup: it clears both progress flags, then reports either
 * the paid tier's display name or a message that no active subscription was found.
 */
package app.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.SubscriptionTier

class SubscriptionTierResultLambda(
    private val loadingState: MutableState<Boolean>,
    private val verifyingState: MutableState<Boolean>,
    private val context: Context,
    private val onResult: (String) -> Unit,
) : Function1<SubscriptionTier, Unit> {
    override fun invoke(tier: SubscriptionTier) {
        // Both flags are reset before the message is sent, so progress ends whichever way the
        // result goes.
        loadingState.value = false
        verifyingState.value = false
        if (tier.isPaid()) {
            onResult(context.getString(R.string.sub_toast_active_format, tier.displayName))
        } else {
            onResult(context.getString(R.string.sub_no_active_found))
        }
    }
}
