package app.domain;

import android.content.Context;

import com.veldafen.ai.domain.model.SubscriptionProduct;

import kotlinx.coroutines.flow.StateFlow;

import kotlin.coroutines.Continuation;

public interface SubscriptionManager {
    StateFlow getAvailableProducts();

    StateFlow getCurrentTier();

    StateFlow isAnnualActive();

    StateFlow getCustomerPortalUrl();

    StateFlow getError();

    /**
     * Along with clearError, this is the only member that takes no continuation and returns no
     * StateFlow.
     */
    boolean consumeCheckoutRedirect(String url);

    void clearError();

    StateFlow getNextBillingDate();

    StateFlow isEntitlementResolved();

    StateFlow isLoading();

    Object cancelSubscription_IoAF18A(Continuation continuation);

    Object launchBillingFlow_0E7RQCE(Context context, SubscriptionProduct product, Continuation continuation);

    Object openCustomerPortal_gIAlu_s(Context context, Continuation continuation);

    Object queryCatalog(Continuation continuation);

    Object refreshPurchases(Continuation continuation);

    Object refreshPurchasesIfStale(Continuation continuation);

    /**
     * This call takes an account id, while refreshPurchases and refreshPurchasesIfStale take none.
     */
    Object restorePurchases_gIAlu_s(String accountId, Continuation continuation);
}
