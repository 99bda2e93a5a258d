/*
 * Turns SubscriptionManager and AuthRepository flows into one SubscriptionUiState for a settings
 * screen. It also forwards the user's actions (refresh, purchase, cancel, restore and opening the
 * portal) to the manager, each in a coroutine on viewModelScope. The billing interval the user
 * picks lives only in _isAnnual, which feeds uiState. purchase reads that interval back through
 * uiState.value, so it sees only what the flow last emitted. Creating the model at once starts a
 * catalog query, followed by a purchase refresh.
 */
package com.veldafen.ai.presentation.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldafen.ai.data.network.lemonsqueezy.LemonSqueezyConfig
import com.veldafen.ai.domain.model.SubscriptionProduct
import com.veldafen.ai.domain.model.SubscriptionTier
import app.domain.SubscriptionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.settings.SubscriptionPurchaseLambda
import app.settings.SubscriptionUiState
import app.sync.AuthRepository

class SubscriptionViewModel(
    val subscriptionRepository: SubscriptionManager,
    private val authRepository: AuthRepository
) : ViewModel() {
    
    /**
     * The interval picked on screen; false means monthly. It is separate from isAnnualActive,
     * which comes from the manager's view of the current subscription.
     */
    private val _isAnnual = MutableStateFlow(false)
    
    /**
     * The first combine fills tier, products, chosen interval and sign-in; the second overwrites
     * only the loading, error, portal, billing-date and active-interval fields. A signed-in user is
     * authenticated, with their email.
     */
    val uiState: StateFlow<SubscriptionUiState> = combine(subscriptionRepository.currentTier, subscriptionRepository.availableProducts, _isAnnual, authRepository.currentUser) { tier, products, isAnnual, currentUser ->
        SubscriptionUiState(tier, products, isAnnual, false, false, null, null, null, currentUser != null, currentUser?.email)
    }.combine(combine(subscriptionRepository.isLoading, subscriptionRepository.error, subscriptionRepository.customerPortalUrl, subscriptionRepository.nextBillingDate, subscriptionRepository.isAnnualActive) { loading, error, portalUrl, billingDate, isAnnualActive ->
        SubscriptionUiState(SubscriptionTier.FREE, emptyList(), false, isAnnualActive, loading, error, portalUrl, billingDate, false, null)
    }) { base, cloud ->
        base.copy(
            isLoading = cloud.isLoading,
            error = cloud.error,
            customerPortalUrl = cloud.customerPortalUrl,
            nextBillingDate = cloud.nextBillingDate,
            isAnnualActive = cloud.isAnnualActive
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        SubscriptionUiState(SubscriptionTier.FREE, emptyList(), false, false, false, null, null, null, false, null)
    )
    
    /**
     * Loading starts as soon as the model exists; the results arrive through the manager's flows,
     * not as return values.
     */
    init {
        refresh()
    }
    
    fun setBillingCycle(isAnnual: Boolean) {
        _isAnnual.value = isAnnual
    }
    
    fun refresh() {
        viewModelScope.launch {
            // Both calls run one after the other in a single coroutine, so the purchase refresh
            // starts only after the catalog call returns.
            subscriptionRepository.queryCatalog()
            subscriptionRepository.refreshPurchases()
        }
    }
    
    fun purchase(context: Context, tier: SubscriptionTier) {
        // uiState collects upstream only while it has a subscriber, plus a 5 second grace period.
        // With no collector, value is the initial state with an empty product list, so both
        // lookups below miss and the configured-variant path runs.
        val state = uiState.value
        val isAnnual = state.isAnnual

        // Prefer a loaded product matching both tier and billing interval
        var product = state.availableProducts.filterIsInstance<SubscriptionProduct>().find { it.tier == tier && it.isAnnual == isAnnual }

        if (product == null) {
            // Otherwise accept any loaded product of the same tier
            product = state.availableProducts.filterIsInstance<SubscriptionProduct>().find { it.tier == tier }
        }

        // Fall back to a placeholder product built from the configured variant ID
        if (product == null) {
            // Example: ULTRA with isAnnual true picks ultraAnnualVariantId. Any tier other than
            // ULTRA or PRO gets the PRO monthly variant, whatever interval was chosen.
            val targetVariantId = when (tier) {
                SubscriptionTier.ULTRA -> if (isAnnual) LemonSqueezyConfig.ultraAnnualVariantId else LemonSqueezyConfig.ultraMonthlyVariantId
                SubscriptionTier.PRO -> if (isAnnual) LemonSqueezyConfig.proAnnualVariantId else LemonSqueezyConfig.proMonthlyVariantId
                else -> LemonSqueezyConfig.proMonthlyVariantId
            }

            // Price and currency are fixed strings because no loaded product exists. The period is
            // an ISO-8601 duration, P1Y for annual and P1M for monthly, and the last argument is
            // the variant ID prefixed with ls-.
            val fallbackProduct = SubscriptionProduct(
                tier,
                tier.id,
                targetVariantId,
                isAnnual,
                "$0.00",
                "USD",
                if (isAnnual) "P1Y" else "P1M",
                "ls-$targetVariantId"
            )
            viewModelScope.launch { SubscriptionPurchaseLambda(0, this@SubscriptionViewModel, context, fallbackProduct).invoke() }
            // Returning here ensures only one purchase coroutine is launched per call.
            return
        }
        
        viewModelScope.launch { SubscriptionPurchaseLambda(1, this@SubscriptionViewModel, context, product).invoke() }
    }
    
    fun cancelSubscription(onResult: (Boolean) -> Unit = { _ -> }) {
        // Only the success flag of the Result reaches the caller, and the default callback
        // discards it. The callback runs in viewModelScope, which uses the main dispatcher.
        viewModelScope.launch { onResult(subscriptionRepository.cancelSubscription().isSuccess) }
    }
    
    fun restorePurchases(email: String? = null, onResult: (Boolean) -> Unit = { _ -> }) {
        // A null email reaches the manager as an empty string.
        viewModelScope.launch { onResult(subscriptionRepository.restorePurchases(email.orEmpty()).isSuccess) }
    }
    
    fun openCustomerPortal(context: Context) {
        viewModelScope.launch { subscriptionRepository.openCustomerPortal(context) }
    }
    
    fun clearError() {
        subscriptionRepository.clearError()
    }
}
