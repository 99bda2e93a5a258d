/*
 * Serializable model pairing a subscription item's id and type strings with its nested attributes
 * object.
 */
package com.veldafen.ai.data.network.lemonsqueezy

import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionItemData(
    val id: String,
    val type: String,
    val attributes: SubscriptionItemAttributes
)
