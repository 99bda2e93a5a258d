package com.veldafen.ai.domain.model

/**
 * Compatibility assessment for a model on the current device.
 */
data class DeviceCompatibility(
    val level: CompatibilityLevel,
    val label: String,
    val shortLabel: String,
    val description: String,
    val recommendedRamGb: Int
)
