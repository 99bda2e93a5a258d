/*
 * A single resource object in a checkout response, holding its id, type and attributes.
 */
package com.veldafen.ai.data.network.lemonsqueezy

import kotlinx.serialization.Serializable

@Serializable
data class CheckoutResponseData(
    val id: String,
    val type: String,
    val attributes: CheckoutResponseAttributes
)
