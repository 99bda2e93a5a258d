/*
 * Holds one diffusion preset with its download status and progress, and whether it is marked
 * compatible, with an optional reason when it is not.
 */
package com.veldafen.ai.presentation.image

import com.veldafen.ai.domain.model.DiffusionModelPreset

data class DiffusionModelItemState(
    val preset: DiffusionModelPreset,

    val isDownloaded: Boolean = false,
    val isDownloading: Boolean = false,
    val downloadProgress: Float = 0f,

    val isCompatible: Boolean = true,
    val incompatibilityReason: String? = null
)
