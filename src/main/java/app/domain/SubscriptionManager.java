package app.domain;

import android.content.Context;

import com.veldafen.ai.domain.model.SubscriptionProduct;

import gc.x0_2;

import y8.d_2;

public interface SubscriptionManager {
    x0_2 getAvailableProducts();

    x0_2 getCurrentTier();

    x0_2 isAnnualActive();

    x0_2 getCustomerPortalUrl();

    x0_2 getError();

    /**
     * Along with clearError, this is the only member that takes no continuation and returns no
     * x0_2.
     */
    boolean consumeCheckoutRedirect(String url);

    void clearError();

    x0_2 getNextBillingDate();

    x0_2 isEntitlementResolved();

    x0_2 isLoading();

    Object cancelSubscription_IoAF18A(d_2 continuation);

    Object launchBillingFlow_0E7RQCE(Context context, SubscriptionProduct product, d_2 continuation);

    Object openCustomerPortal_gIAlu_s(Context context, d_2 continuation);

    Object queryCatalog(d_2 continuation);

    Object refreshPurchases(d_2 continuation);

    Object refreshPurchasesIfStale(d_2 continuation);

    /**
     * This call takes an account id, while refreshPurchases and refreshPurchasesIfStale take none.
     */
    Object restorePurchases_gIAlu_s(String accountId, d_2 continuation);
}
