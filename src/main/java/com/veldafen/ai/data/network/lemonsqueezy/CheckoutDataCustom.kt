/*
 * Optional checkout details, all nullable and defaulting to null; discountCode serializes under
 * the discount_code key.
 */
package com.veldafen.ai.data.network.lemonsqueezy

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CheckoutDataCustom(
    val email: String? = null,
    val name: String? = null,
    @SerialName("discount_code") val discountCode: String? = null,
    val custom: Map<String, String>? = null
)
