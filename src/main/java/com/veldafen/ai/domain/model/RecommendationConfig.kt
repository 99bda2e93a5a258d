package com.veldafen.ai.domain.model

/**
 * Private, so only code in this file can create or read it.
 */
private data class RecommendationConfig(
    val targetId: String,
    val titleRes: Int,
    val descRes: Int,
    val tierLabel: String,
)
