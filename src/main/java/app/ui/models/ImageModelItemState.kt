/*
 * Holds the read-only per-preset values a model card shows: download progress, extraction,
 * compatibility and error status.
 */
package app.ui.models

import com.veldafen.ai.domain.model.DiffusionModelPreset

data class ImageModelItemState(
    val preset: DiffusionModelPreset,
    val isDownloaded: Boolean,
    val isDownloading: Boolean,
    val downloadProgress: Float,
    val isExtracting: Boolean,
    val isCompatible: Boolean,
    val incompatibilityReason: String?,
    val error: String?
)
