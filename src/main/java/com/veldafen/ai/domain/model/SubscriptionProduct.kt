/*
 * Pairs a subscription tier with one store plan's ids, price, period and offer token.
 */
package com.veldafen.ai.domain.model

data class SubscriptionProduct(
    val tier: SubscriptionTier,
    val productId: String,
    val planId: String,
    val isAnnual: Boolean,
    val formattedPrice: String,
    val priceCurrencyCode: String,
    val billingPeriod: String,
    val offerToken: String,
)
