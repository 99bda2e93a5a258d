/*
 * Relationship block that links a checkout request to its store and its variant.
 */
package com.veldafen.ai.data.network.lemonsqueezy

import kotlinx.serialization.Serializable

@Serializable
data class CheckoutRelationships(
    val store: StoreRelationship,
    val variant: VariantRelationship
)
