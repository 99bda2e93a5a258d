package com.veldafen.ai.data.network.lemonsqueezy

import android.content.Context
import android.util.Log

import kotlinx.coroutines.delay

/* Checkout-nonce storage keys. */
private const val KEY_CHECKOUT_NONCE = "pending_checkout_nonce"

private const val KEY_CHECKOUT_NONCE_ISSUED_AT = "pending_checkout_nonce_issued_at"

/* Lifetime of a pending checkout nonce: 1 hour. */
private const val CHECKOUT_NONCE_TTL_MS = 60L * 60L * 1000L

private const val KEY_LAST_ENTITLEMENT_CHECK = "last_entitlement_check_at"

/**
 * Six hours in milliseconds: 6 × 60 × 60 × 1000 = 21,600,000.
 */
private const val ENTITLEMENT_FRESHNESS_MS = 6L * 60L * 60L * 1000L

private const val TAG = "LemonSqueezyWrapper"

/*
 * Opens the checkout page in a Custom Tab.
 *
 * @param context The context used to launch the Custom Tab.
 * @param checkoutUrl The checkout URL to load.
 */
internal fun LemonSqueezyClientWrapper.launchCheckoutTab(context: Context, checkoutUrl: String) {
    launchCustomTab(context, checkoutUrl)
}

/*
 * Refreshes purchases every 3 s for up to 90 s and stops once the current tier is paid.
 */
internal suspend fun LemonSqueezyClientWrapper.awaitPaidSubscription() {
    val start = System.currentTimeMillis()
    while (System.currentTimeMillis() - start < 90_000L) {
        // The wait comes before each refresh, so checks run at about 3 s, 6 s and so on, roughly
        // 30 in total. The loop ends silently if no paid tier appears.
        delay(3_000L)
        refreshPurchases()
        if (_currentTier.value.isPaid()) {
            val message = "Active subscription detected via background polling: ${_currentTier.value}"
            // A failing Log call cannot end polling once a paid tier is found.
            runCatching { Log.i(TAG, message) }
            return
        }
    }
}
