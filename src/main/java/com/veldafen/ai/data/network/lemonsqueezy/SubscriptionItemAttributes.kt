package com.veldafen.ai.data.network.lemonsqueezy

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The attributes of a Lemon Squeezy subscription object. A subscription counts as active while its
 * status is "active" or "on_trial", as for the Supabase user_subscriptions rows.
 */
@Serializable
data class SubscriptionItemAttributes(
    @SerialName("product_name") val productName: String? = null,
    @SerialName("variant_id") val variantId: Long = 0L,
    @SerialName("variant_name") val variantName: String? = null,
    @SerialName("user_email") val userEmail: String? = null,
    val status: String? = null,
    @SerialName("renews_at") val renewsAt: String? = null,
    @SerialName("ends_at") val endsAt: String? = null,
    val urls: SubscriptionUrls? = null
) {
    val isActive: Boolean
        get() = status.equals("active", ignoreCase = true) || status.equals("on_trial", ignoreCase = true)
}
