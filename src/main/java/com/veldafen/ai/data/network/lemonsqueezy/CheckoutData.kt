/*
 * Serializable checkout payload that pairs attributes with relationships; type defaults to
 * "checkouts" when not given.
 */
package com.veldafen.ai.data.network.lemonsqueezy

import kotlinx.serialization.Serializable

@Serializable
data class CheckoutData(
    val type: String = "checkouts",
    val attributes: CheckoutAttributes,
    val relationships: CheckoutRelationships
)
