/*
 * Decodes a subscription list response; a missing "data" key yields an empty list.
 */
package com.veldafen.ai.data.network.lemonsqueezy

import kotlinx.serialization.Serializable

@Serializable
data class LemonSqueezySubscriptionsResponse(
    val data: List<SubscriptionItemData> = emptyList()
)
