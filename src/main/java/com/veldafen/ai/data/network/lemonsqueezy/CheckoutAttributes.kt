/*
 * Checkout attributes whose Kotlin names map to snake_case JSON keys. Every field is optional and
 * defaults to null, so callers set only what they need.
 */
package com.veldafen.ai.data.network.lemonsqueezy

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CheckoutAttributes(
    @SerialName("custom_price") val customPrice: Int? = null,
    @SerialName("product_options") val productOptions: CheckoutProductOptions? = null,
    @SerialName("checkout_options") val checkoutOptions: CheckoutOptions? = null,
    @SerialName("checkout_data") val checkoutData: CheckoutDataCustom? = null
)
