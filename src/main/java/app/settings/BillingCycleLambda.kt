/*
 * Click callback that passes the yearly flag fixed at construction to the subscription view model
 * as the billing cycle.
 */
package app.settings

import com.veldafen.ai.presentation.settings.SubscriptionViewModel

class BillingCycleLambda(
    private val viewModel: SubscriptionViewModel,
    private val yearly: Boolean,
) : () -> Unit {
    override fun invoke() {
        viewModel.setBillingCycle(yearly)
    }
}
