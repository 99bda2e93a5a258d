/*
 * Holds one immutable snapshot of the image generator screen: prompt text, sampling settings,
 * model choice, gallery contents, modal and tab flags, and the separate upscaler workflow. As a
 * data class, it is changed through copy. Its default steps, CFG, sample method and Karras flag
 * come from the same first catalog preset that selectedPreset defaults to, so a fresh state starts
 * with settings that match its preset.
 */
package com.veldafen.ai.presentation.image

import android.graphics.Bitmap
import com.veldafen.ai.domain.model.DiffusionModelCatalog
import com.veldafen.ai.domain.model.DiffusionModelPreset
import com.veldafen.ai.domain.model.DiffusionSampleMethod
import com.veldafen.ai.domain.model.GeneratedImage
import com.veldafen.ai.domain.model.ImageAspectRatio
import kotlin.Pair

data class ImageGeneratorUiState(
    val prompt: String = "",
    val negativePrompt: String = "",
    val selectedAspectRatio: ImageAspectRatio = ImageAspectRatio.SQUARE,
    val customResolution: Pair<Int, Int>? = null,

    val steps: Int = DiffusionModelCatalog.PRESETS.first().defaultSteps,
    val cfgScale: Float = DiffusionModelCatalog.PRESETS.first().defaultCfg,
    val seed: Long = -1L,
    val sampleMethod: DiffusionSampleMethod = DiffusionModelCatalog.PRESETS.first().defaultSampleMethod,
    val karrasSchedule: Boolean = DiffusionModelCatalog.PRESETS.first().defaultKarras,
    val batchCount: Int = 1,
    val denoiseStrength: Float = 0.75f,

    val selectedPreset: DiffusionModelPreset = DiffusionModelCatalog.PRESETS.first(),
    val availableModels: List<DiffusionModelItemState> = emptyList(),
    val genState: ImageGenState = ImageGenState.Idle,
    val galleryImages: List<GeneratedImage> = emptyList(),
    val showFavoritesOnly: Boolean = false,

    val showAdvancedModal: Boolean = false,
    val showModelDownloaderModal: Boolean = false,
    val activeTab: Int = 0,

    val useOpenCL: Boolean = true,
    val cpuResolution: Int = 384,
    val autoUpscale: Boolean = true,

    // Image upscaler
    val upscaleInputBitmap: android.graphics.Bitmap? = null,
    val upscaleResultBitmap: android.graphics.Bitmap? = null,
    val upscaleResultPath: String? = null,
    val selectedUpscalerId: String = "upscaler_realistic",
    val isUpscaling: Boolean = false,
    val upscaleStatus: String? = null,
    val upscaleError: String? = null
) {
    // Derived on each read by finding the selected preset's id in availableModels. It is false
    // when no entry matches, which includes the empty default list, and when the matching entry is
    // not downloaded.
    val isCurrentModelDownloaded: Boolean
        get() = availableModels.find { it.preset.id == selectedPreset.id }?.isDownloaded == true
}
