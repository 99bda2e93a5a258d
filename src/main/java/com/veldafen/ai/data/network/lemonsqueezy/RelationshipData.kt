/*
 * Holds a type and id pair, both required strings, naming a related resource.
 */
package com.veldafen.ai.data.network.lemonsqueezy

import kotlinx.serialization.Serializable

@Serializable
data class RelationshipData(
    val type: String,
    val id: String
)
