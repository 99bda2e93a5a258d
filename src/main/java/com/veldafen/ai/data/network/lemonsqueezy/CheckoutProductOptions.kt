/*
 * Optional text and URL settings for a checkout's product and receipt, serialized with
 * kotlinx.serialization under snake_case names where annotated.
 */
package com.veldafen.ai.data.network.lemonsqueezy

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null.
 */
@Serializable
data class CheckoutProductOptions(
    val name: String? = null,
    val description: String? = null,
    @SerialName("redirect_url") val redirectUrl: String? = null,
    @SerialName("receipt_button_text") val receiptButtonText: String? = null,
    @SerialName("receipt_link_url") val receiptLinkUrl: String? = null
)
