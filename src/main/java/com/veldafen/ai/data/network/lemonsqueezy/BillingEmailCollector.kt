package com.veldafen.ai.data.network.lemonsqueezy

import com.veldafen.ai.domain.model.AuthUser

import kotlinx.coroutines.flow.FlowCollector

/*
 * Collects the signed-in user: a non-blank email is stored as the billing email
 * (only when it changed) and purchases are refreshed.
 */
internal class BillingEmailCollector(private val wrapper: LemonSqueezyClientWrapper) : FlowCollector<AuthUser?> {
    override suspend fun emit(value: AuthUser?) {
        val email = value?.email
        // A null user or blank email returns before refreshing purchases.
        if (email.isNullOrBlank()) return
        // The write happens only on change, but purchases refresh on every emit that has an email.
        if (wrapper.prefs.getString("user_billing_email", null) != email) {
            wrapper.prefs.edit().putString("user_billing_email", email).apply()
        }
        wrapper.refreshPurchases()
    }
}
