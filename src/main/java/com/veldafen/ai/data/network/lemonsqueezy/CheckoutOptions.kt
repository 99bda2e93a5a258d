/*
 * Optional boolean checkout flags, serialized with kotlinx.serialization under their property
 * names or annotated names.
 */
package com.veldafen.ai.data.network.lemonsqueezy

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields default to null, except dark and subscriptionPreview, which start as true.
 */
@Serializable
data class CheckoutOptions(
    val embed: Boolean? = null,
    val media: Boolean? = null,
    val logo: Boolean? = null,
    val desc: Boolean? = null,
    val discount: Boolean? = null,
    @SerialName("dark") val dark: Boolean? = true,
    @SerialName("subscription_preview") val subscriptionPreview: Boolean? = true
)
