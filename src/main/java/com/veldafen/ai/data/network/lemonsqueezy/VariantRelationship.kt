package com.veldafen.ai.data.network.lemonsqueezy

/**
 * Relationship wrapper holding a single [RelationshipData] entry under "data".
 */

@kotlinx.serialization.Serializable
data class VariantRelationship(
    val data: RelationshipData
)
