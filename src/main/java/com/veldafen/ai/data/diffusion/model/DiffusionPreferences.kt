/*
 * Keeps diffusion settings in one private SharedPreferences file, exposing each setting as a
 * property whose getter reads its key, mostly with a fixed default, and whose setter writes
 * through apply, so writes are queued rather than blocking. The stride and CPU resolution setters
 * normalize input before storing, and the OpenCL flag is pinned to false. Keys are private
 * constants in the companion object, and no call order is needed beyond constructing with a
 * Context.
 */
package com.veldafen.ai.data.diffusion.model

import android.content.Context
import android.content.SharedPreferences

class DiffusionPreferences(private val context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("diffusion_prefs", Context.MODE_PRIVATE)

    var isUseImg2Img: Boolean
        get() = prefs.getBoolean(KEY_USE_IMG2IMG, true)
        set(use) = prefs.edit().putBoolean(KEY_USE_IMG2IMG, use).apply()

    var isUseOpenCL: Boolean
        // OpenCL is always reported as disabled; the setter stores false regardless of input
        get() = false
        set(enabled) = prefs.edit().putBoolean(KEY_USE_OPENCL, false).apply()

    var isShowDiffusionProcess: Boolean
        get() = prefs.getBoolean(KEY_SHOW_DIFFUSION_PROCESS, false)
        set(show) = prefs.edit().putBoolean(KEY_SHOW_DIFFUSION_PROCESS, show).apply()

    var diffusionStride: Int
        get() = prefs.getInt(KEY_SHOW_DIFFUSION_STRIDE, 1)
        set(stride) = prefs.edit().putInt(KEY_SHOW_DIFFUSION_STRIDE, stride.coerceIn(1, 10)).apply()

    var cpuResolution: Int
        get() = prefs.getInt(KEY_CPU_RESOLUTION, 384)
        set(resolution) {
            // Snaps to the nearest step at or above the input, capped at 512: 100 becomes 256, 300
            // becomes 384 and 600 becomes 512, so only these three values are stored.
            val snapped = when {
                resolution <= 256 -> 256
                resolution <= 384 -> 384
                else -> 512
            }
            prefs.edit().putInt(KEY_CPU_RESOLUTION, snapped).apply()
        }

    var isAnimaLowRam: Boolean
        get() = prefs.getBoolean(KEY_ANIMA_LOWRAM, true)
        set(enabled) = prefs.edit().putBoolean(KEY_ANIMA_LOWRAM, enabled).apply()

    var isSdxlLowRam: Boolean
        get() = prefs.getBoolean(KEY_SDXL_LOWRAM, true)
        set(enabled) = prefs.edit().putBoolean(KEY_SDXL_LOWRAM, enabled).apply()

    // "Auto Upscale", on by default.
    var isAutoUpscale: Boolean
        get() = prefs.getBoolean(KEY_AUTO_UPSCALE, true)
        set(enabled) = prefs.edit().putBoolean(KEY_AUTO_UPSCALE, enabled).apply()

    // Sequential Anima DiT execution; opt-in, off by default.
    var isAnimaSeqDit: Boolean
        get() = prefs.getBoolean(KEY_ANIMA_SEQ_DIT, false)
        set(enabled) = prefs.edit().putBoolean(KEY_ANIMA_SEQ_DIT, enabled).apply()

    /**
     * Null until setLastModelId has stored an id; the property is read-only, so writes go through
     * that function.
     */
    val lastModelId: String?
        get() = prefs.getString(KEY_LAST_MODEL_ID, null)

    fun setLastModelId(modelId: String) {
        prefs.edit().putString(KEY_LAST_MODEL_ID, modelId).apply()
    }

    var baseUrl: String
        get() = prefs.getString(KEY_BASE_URL, DEFAULT_BASE_URL) ?: DEFAULT_BASE_URL
        set(url) = prefs.edit().putString(KEY_BASE_URL, url).apply()

    companion object {
        private const val KEY_USE_IMG2IMG = "use_img2img"
        private const val KEY_USE_OPENCL = "use_opencl"
        private const val KEY_SHOW_DIFFUSION_PROCESS = "show_diffusion_process"
        private const val KEY_SHOW_DIFFUSION_STRIDE = "show_diffusion_stride"
        private const val KEY_CPU_RESOLUTION = "cpu_resolution"
        private const val KEY_ANIMA_LOWRAM = "anima_lowram"
        private const val KEY_SDXL_LOWRAM = "sdxl_lowram"
        private const val KEY_ANIMA_SEQ_DIT = "anima_seq_dit"
        private const val KEY_AUTO_UPSCALE = "auto_upscale"
        private const val KEY_LAST_MODEL_ID = "last_model_id"
        private const val KEY_BASE_URL = "base_url"
        private const val DEFAULT_BASE_URL = "https://huggingface.co/"
    }
}
