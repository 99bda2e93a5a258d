/*
 * Immutable snapshot of subscription screen state: tier, products, billing period, loading and
 * error, portal link, billing date and account.
 */
package app.settings

import com.veldafen.ai.domain.model.SubscriptionTier

data class SubscriptionUiState(
    val currentTier: SubscriptionTier,
    val availableProducts: List<Any?>,
    val isAnnual: Boolean,
    val isAnnualActive: Boolean,
    val isLoading: Boolean,
    val error: String?,
    val customerPortalUrl: String?,
    val nextBillingDate: String?,
    val isAuthenticated: Boolean,
    val userEmail: String?
)
