/*
 * Serializable holder for two optional URL strings, mapped from snake_case keys.
 */
package com.veldafen.ai.data.network.lemonsqueezy

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields default to null, so either key may be missing from the input without failing
 * decoding.
 */
@Serializable
data class SubscriptionUrls(
    @SerialName("update_payment_method") val updatePaymentMethod: String? = null,
    @SerialName("customer_portal") val customerPortal: String? = null
)
