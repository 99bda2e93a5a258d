/*
 * Describes one catalog entry and derives its size label: sizeBytes is converted to binary
 * megabytes, and from 1000 MB upward it switches to gigabytes.
 */
package com.veldafen.ai.domain.model

import java.util.Locale

data class DiffusionModelPreset(
    val id: String,
    val name: String,
    val description: String,
    val downloadUrl: String,
    val fileName: String,
    val sizeBytes: Long,
    val defaultSteps: Int,
    val defaultCfg: Float,
    val defaultSampleMethod: DiffusionSampleMethod,
    val defaultKarras: Boolean = true,
    val tag: String,
    val category: String,
    val isRecommended: Boolean = false,
    val runOnCpu: Boolean = false,
    val isSdxl: Boolean = false
) {
    val sizeFormatted: String
        get() {
            val sizeMb = sizeBytes / (1024.0 * 1024.0)
            // For example, 4_200_000_000 bytes ≈ 4005.4 MB gives "3.9 GB", and 1_030_000_000 ≈
            // 982.3 MB gives "982 MB". Locale.US keeps a dot as the decimal separator.
            return if (sizeMb >= 1000) {
                val sizeGb = sizeMb / 1024.0
                "%.1f GB".format(Locale.US, sizeGb)
            } else {
                "%.0f MB".format(Locale.US, sizeMb)
            }
        }
}
