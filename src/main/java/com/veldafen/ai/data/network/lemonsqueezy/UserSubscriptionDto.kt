package com.veldafen.ai.data.network.lemonsqueezy

/**
 * Serializable user subscription record.
 */

@kotlinx.serialization.Serializable
data class UserSubscriptionDto(
    @kotlinx.serialization.SerialName("user_id")
    val userId: String,
    @kotlinx.serialization.SerialName("subscription_id")
    val subscriptionId: String? = null,
    @kotlinx.serialization.SerialName("customer_id")
    val customerId: String? = null,
    @kotlinx.serialization.SerialName("status")
    val status: String = "active",
    @kotlinx.serialization.SerialName("tier")
    val tier: String = "FREE",
    @kotlinx.serialization.SerialName("variant_id")
    val variantId: String? = null,
    @kotlinx.serialization.SerialName("is_annual")
    val isAnnual: Boolean = false,
    @kotlinx.serialization.SerialName("customer_portal_url")
    val customerPortalUrl: String? = null,
    @kotlinx.serialization.SerialName("current_period_end")
    val currentPeriodEnd: String? = null,
    @kotlinx.serialization.SerialName("created_at")
    val createdAt: String? = null,
    @kotlinx.serialization.SerialName("updated_at")
    val updatedAt: String? = null
)
