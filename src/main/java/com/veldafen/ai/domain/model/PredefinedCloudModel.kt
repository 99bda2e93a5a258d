package com.veldafen.ai.domain.model

/**
 * Vision, reasoning and tool support default to false, so each entry must opt in explicitly.
 */
data class PredefinedCloudModel(
    val id: String,
    val displayName: String,
    val provider: String,
    val modelId: String,
    val description: String,
    val supportsVision: Boolean = false,
    val supportsReasoning: Boolean = false,
    val supportsTools: Boolean = false,
)
