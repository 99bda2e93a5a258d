package com.veldafen.ai.presentation.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.p0_2
import androidx.lifecycle.viewModelScope
import com.veldafen.ai.data.network.lemonsqueezy.LemonSqueezyConfig
import com.veldafen.ai.domain.model.SubscriptionProduct
import com.veldafen.ai.domain.model.SubscriptionTier
import app.compose.data.MultiTaskContinuation
import app.domain.SubscriptionManager
import gc.r0_2
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.settings.SubscriptionPurchaseLambda
import app.settings.SubscriptionUiState
import app.settings.SuspendTask
import app.sync.AuthRepository

class SubscriptionViewModel(
    val subscriptionRepository: SubscriptionManager,
    private val authRepository: AuthRepository
) : ViewModel() {
    
    private val _isAnnual = MutableStateFlow(false)
    
    /**
     * The first combine fills tier, products, chosen interval and anonymity; the second overwrites
     * only the loading, error, portal, billing-date and active-interval fields. A null user counts
     * as anonymous.
     */
    val uiState: StateFlow<SubscriptionUiState> = combine(subscriptionRepository.currentTier, subscriptionRepository.availableProducts, _isAnnual, authRepository.currentUser) { tier, products, isAnnual, currentUser ->
        SubscriptionUiState(
            currentTier = tier,
            availableProducts = products,
            isAnnual = isAnnual,
            isAnonymous = currentUser?.isAnonymous ?: true
        )
    }.combine(combine(subscriptionRepository.isLoading, subscriptionRepository.error, subscriptionRepository.customerPortalUrl, subscriptionRepository.nextBillingDate, subscriptionRepository.isAnnualActive) { loading, error, portalUrl, billingDate, isAnnualActive ->
        SubscriptionUiState(
            isLoading = loading,
            error = error,
            customerPortalUrl = portalUrl,
            nextBillingDate = billingDate,
            isAnnualActive = isAnnualActive
        )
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
        r0_2.a(SharingStarted.Companion, 2),
        SubscriptionUiState(SubscriptionTier.FREE, emptyList(), false, false, false, null, null, null, false, null)
    )
    
    /**
     * Loads subscription data as soon as the view model exists, so the screen does not wait for a
     * manual refresh.
     */
    init {
        refresh()
    }
    
    /**
     * Changes only the interval picked in the UI; the interval actually billed comes from
     * isAnnualActive.
     */
    fun setBillingCycle(isAnnual: Boolean) {
        _isAnnual.value = isAnnual
    }
    
    fun refresh() {
        viewModelScope.launch(block = MultiTaskContinuation(this, null, 6))
    }
    
    fun purchase(context: Context, tier: SubscriptionTier) {
        // Reads a single snapshot, so products that have not finished loading send the purchase
        // down the fallback path.
        val state = uiState.value
        val isAnnual = state.isAnnual

        // Prefer a loaded product matching both tier and billing interval
        var product = state.availableProducts.find { it.tier == tier && it.isAnnual == isAnnual }

        if (product == null) {
            // Otherwise accept any loaded product of the same tier
            product = state.availableProducts.find { it.tier == tier }
        }

        // Fall back to a placeholder product built from the configured variant ID
        if (product == null) {
            // Tiers other than ULTRA and PRO always use the pro monthly variant, whatever interval
            // was chosen.
            val targetVariantId = when (tier) {
                SubscriptionTier.ULTRA -> if (isAnnual) LemonSqueezyConfig.ultraAnnualVariantId else LemonSqueezyConfig.ultraMonthlyVariantId
                SubscriptionTier.PRO -> if (isAnnual) LemonSqueezyConfig.proAnnualVariantId else LemonSqueezyConfig.proMonthlyVariantId
                else -> LemonSqueezyConfig.proMonthlyVariantId
            }

            // Built only from config, e.g. annual PRO gives period "P1Y" and id "ls-" plus the pro
            // annual variant ID.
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
            viewModelScope.launch(block = SubscriptionPurchaseLambda(this, context, fallbackProduct, null, 0))
            // Returning here keeps each call to a single purchase launch.
            return
        }
        
        viewModelScope.launch(block = SubscriptionPurchaseLambda(this, context, product, null, 1))
    }
    
    fun cancelSubscription(onResult: (Boolean) -> Unit = { _ -> }) {
        viewModelScope.launch(block = p0_2(this, onResult, null, 27))
    }
    
    fun restorePurchases(email: String? = null, onResult: (Boolean) -> Unit = { _ -> }) {
        viewModelScope.launch(block = p0_2(this, email, onResult, null, 28))
    }
    
    fun openCustomerPortal(context: Context) {
        viewModelScope.launch(block = SuspendTask(this, context, null, 0))
    }
    
    fun clearError() {
        subscriptionRepository.clearError()
    }
}
