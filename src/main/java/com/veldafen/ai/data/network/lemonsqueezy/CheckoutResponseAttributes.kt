/*
 * Attributes decoded from a checkout response, with url carrying the checkout link and status left
 * null when absent.
 */
package com.veldafen.ai.data.network.lemonsqueezy

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CheckoutResponseAttributes(
    @SerialName("store_id") val storeId: Long,
    @SerialName("variant_id") val variantId: Long,
    val url: String,
    val status: String? = null
)
