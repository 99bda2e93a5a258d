package com.veldafen.ai.domain.model

/**
 * Compatibility level of the device with an AI model.
 */
enum class CompatibilityLevel {
    /**
     * Declaration order sets ordinals, so reordering changes any ordinal-based comparison or
     * storage.
     */
    OPTIMAL,
    GOOD,
    DEMANDING,
    INCOMPATIBLE
}
