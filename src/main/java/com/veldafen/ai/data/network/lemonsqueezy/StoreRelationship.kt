/*
 * Wraps one RelationshipData under a "data" key for a store link.
 */
package com.veldafen.ai.data.network.lemonsqueezy

import kotlinx.serialization.Serializable

@Serializable
data class StoreRelationship(
    val data: RelationshipData
)
