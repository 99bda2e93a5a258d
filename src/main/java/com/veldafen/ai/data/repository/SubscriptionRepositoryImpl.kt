/*
 * Implements SubscriptionManager by handing every call and every state property to a
 * LemonSqueezyClientWrapper. It adds no logic of its own beyond turning the restorePurchases
 * result into Result<Unit>. Each property is initialized once at construction, so it holds
 * whatever object the wrapper exposed at that moment.
 */
package com.veldafen.ai.data.repository

import android.content.Context
import com.veldafen.ai.data.network.lemonsqueezy.LemonSqueezyClientWrapper
import com.veldafen.ai.domain.model.SubscriptionProduct
import app.domain.SubscriptionManager

class SubscriptionRepositoryImpl(
    private val billingClientWrapper: LemonSqueezyClientWrapper
) : SubscriptionManager {

    override val currentTier = billingClientWrapper.currentTier
    override val isEntitlementResolved = billingClientWrapper.isEntitlementResolved
    override val availableProducts = billingClientWrapper.availableProducts
    override val isLoading = billingClientWrapper.isLoading
    override val error = billingClientWrapper.error
    /**
     * Not an override, so it is reachable only through this concrete class.
     */
    val activeSubscriptionId = billingClientWrapper.activeSubscriptionId
    override val isAnnualActive = billingClientWrapper.isAnnualActive
    override val customerPortalUrl = billingClientWrapper.customerPortalUrl
    override val nextBillingDate = billingClientWrapper.nextBillingDate

    override suspend fun queryCatalog() {
        billingClientWrapper.queryCatalog()
    }

    /**
     * Returns the wrapper's verdict on the presented nonce; a null nonce is passed through
     * unchanged for the wrapper to judge.
     */
    override fun consumeCheckoutRedirect(presentedNonce: String?): Boolean =
        billingClientWrapper.consumeCheckoutNonce(presentedNonce)

    override suspend fun refreshPurchases() {
        billingClientWrapper.refreshPurchases()
    }

    override suspend fun refreshPurchasesIfStale() {
        billingClientWrapper.refreshPurchasesIfStale()
    }

    /**
     * Calls the same wrapper method as refreshPurchases, not the staleness-checked
     * refreshPurchasesIfStale.
     */
    override suspend fun refreshFromServer() {
        billingClientWrapper.refreshPurchases()
    }

    override suspend fun launchBillingFlow(context: Context, product: SubscriptionProduct): Result<Unit> {
        return billingClientWrapper.launchBillingFlow(context, product)
    }

    override suspend fun restorePurchases(email: String): Result<Unit> {
        // map drops the wrapper's success value, while a failure passes through with its exception
        // intact.
        return billingClientWrapper.restorePurchases(email).map { }
    }

    override suspend fun openCustomerPortal(context: Context): Result<Unit> {
        return billingClientWrapper.openCustomerPortal(context)
    }

    override suspend fun cancelSubscription(): Result<Unit> {
        return billingClientWrapper.cancelSubscription()
    }

    override fun clearError() {
        billingClientWrapper.clearError()
    }
}
