/*
 * Top-level envelope that nests the checkout under a "data" key for the create-checkout POST body.
 */
package com.veldafen.ai.data.network.lemonsqueezy

import kotlinx.serialization.Serializable

@Serializable
data class LemonSqueezyCheckoutPayload(
    val data: CheckoutData
)
