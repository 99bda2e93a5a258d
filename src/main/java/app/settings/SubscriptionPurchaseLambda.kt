/*
 * Wraps one suspend call that starts the billing purchase flow for the given product through the
 * view model's subscription repository, passing the supplied Context along.
 */
package app.settings

import android.content.Context
import com.veldafen.ai.domain.model.SubscriptionProduct
import com.veldafen.ai.presentation.settings.SubscriptionViewModel

class SubscriptionPurchaseLambda(
    private val kind: Int,
    private val viewModel: SubscriptionViewModel,
    private val context: Context,
    private val product: SubscriptionProduct
) {
    suspend fun invoke() {
        viewModel.subscriptionRepository.launchBillingFlow(context, product)
    }
}
