/*
 * Decodes a single-subscription JSON response whose required "data" key holds one
 * SubscriptionItemData.
 */
package com.veldafen.ai.data.network.lemonsqueezy

import kotlinx.serialization.Serializable

@Serializable
data class LemonSqueezySubscriptionDetailResponse(
    val data: SubscriptionItemData
)
