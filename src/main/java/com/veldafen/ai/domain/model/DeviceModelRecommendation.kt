package com.veldafen.ai.domain.model

/**
 * Data class holding device-specific model recommendation details.
 */
data class DeviceModelRecommendation(
    val catalogModel: PredefinedDownloadableModel,
    val modelInfo: ModelInfo,
    val titleRes: Int,
    val descriptionRes: Int,
    val tierRamLabel: String,
    val approximateSizeFormatted: String
)
