/*
 * Index 0 starts a purchase of the ULTRA tier through viewModel.purchase, using the stored
 * context. Any other index opens the customer portal with the same context.
 */
package app.settings

import android.content.Context

import com.veldafen.ai.domain.model.SubscriptionTier
import com.veldafen.ai.presentation.settings.SubscriptionViewModel

class SubscriptionClickAction(
    private val viewModel: SubscriptionViewModel,
    private val context: Context,
    private val index: Int
) : () -> Unit {

    override fun invoke() {
        when (index) {
            0 -> {
                val tier = SubscriptionTier.ULTRA
                viewModel.purchase(context, tier)
            }
            else -> viewModel.openCustomerPortal(context)
        }
    }
}
