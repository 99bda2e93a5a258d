package com.veldafen.ai.domain.model

/**
 * The catalog model id, texts and RAM label of one recommendation tier (DeviceHardwareUtils).
 */
internal data class RecommendationConfig(
    val id: String,
    val titleRes: Int,
    val descRes: Int,
    val tierRamLabel: String,
)
