/*
 * Decides how well local models suit this device, based on its total memory read from
 * /proc/meminfo. getTotalRamBytes reads and caches the byte count, and totalRamGb,
 * formattedTotalRam, evaluateCompatibility and getRecommendedModelForDevice all derive from that
 * one cached value. evaluateCompatibility first picks a device-memory tier and then compares the
 * model's file size against thresholds for that tier. getRecommendedModelForDevice uses its own,
 * stricter memory cut-offs to choose a catalog entry, then formats that entry's download size for
 * display.
 */
package com.veldafen.ai.domain.model

import com.veldafen.ai.R
import java.io.BufferedReader
import java.io.FileReader

object DeviceHardwareUtils {

    @Volatile
    private var cachedTotalRamBytes: Long? = null

    /**
     * Read total RAM from /proc/meminfo. Cached for performance.
     */
    fun getTotalRamBytes(): Long {
        // Once a value is cached, later calls return it without touching the file.
        cachedTotalRamBytes?.let { return it }
        val ram = try {
            // use closes the reader both on the early return@use and when readLine throws, and the
            // catch below turns any failure into 0.
            BufferedReader(FileReader("/proc/meminfo")).use { reader ->
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    // A typical line is "MemTotal:   3801234 kB". Splitting on runs of whitespace
                    // makes parts[1] equal to "3801234", which is the size in kibibytes.
                    if (line?.startsWith("MemTotal:") == true) {
                        val parts = line?.split("\\s+".toRegex())
                        // A missing or non-numeric field becomes 0, so that line is skipped and
                        // scanning continues.
                        val kb = parts?.getOrNull(1)?.toLongOrNull() ?: 0L
                        // Converts kibibytes to bytes and leaves the use block at once; for
                        // example, 3801234 kB becomes 3892463616 bytes.
                        if (kb > 0) return@use kb * 1024L
                    }
                }
                // Reached only when no MemTotal line with a positive value was found.
                0L
            }
        } catch (e: Exception) { 0L }
        // A failed or zero read is replaced by 4 GiB, and that fallback is cached too, so the file
        // is never read again. Downstream, 4.0 GiB falls into the "<= 4.5" tier of
        // evaluateCompatibility and the "< 6.0" tier of the recommendation.
        cachedTotalRamBytes = if (ram > 0) ram else 4L * 1024L * 1024L * 1024L
        return cachedTotalRamBytes!!
    }

    /**
     * Uses binary gigabytes; for example, 7600000000 bytes / 1073741824 ≈ 7.08.
     */
    val totalRamGb: Double
        get() = getTotalRamBytes() / (1024.0 * 1024.0 * 1024.0)

    /**
     * Format device RAM for display (rounded to recognizable values).
     */
    val formattedTotalRam: String
        get() {
            // The reported total usually sits below the marketed size, so each label is chosen by
            // a lower threshold under that size; for example, 7.08 gives "8 GB" and 2.6 gives "3
            // GB".
            val gb = totalRamGb
            // Branches are checked from the top and the first match wins. Values below 2.0 are
            // shown with one decimal, such as "1.5 GB", formatted in the default locale, so the
            // decimal separator can vary.
            return when {
                gb >= 14.0 -> "16 GB"
                gb >= 11.0 -> "12 GB"
                gb >= 7.0 -> "8 GB"
                gb >= 5.0 -> "6 GB"
                gb >= 3.0 -> "4 GB"
                gb >= 2.0 -> "3 GB"
                else -> String.format("%.1f GB", gb)
            }
        }

    /**
     * Evaluate model compatibility based on device memory.
     */
    fun evaluateCompatibility(model: ModelInfo): DeviceCompatibility {
        // Cloud models return before any memory lookup and always get OPTIMAL with
        // recommendedRamGb 0.
        if (model.isCloudModel) {
            return DeviceCompatibility(
                level = CompatibilityLevel.OPTIMAL,
                label = "Cloud · All devices",
                shortLabel = "Cloud",
                description = "Runs on cloud infrastructure without using device RAM.",
                recommendedRamGb = 0
            )
        }

        val totalGb = totalRamGb
        // Converts the file size to binary GB the same way as totalRamGb, so both sides of each
        // comparison use the same unit.
        val modelSizeGb = model.fileSizeBytes / (1024.0 * 1024.0 * 1024.0)

        // Minimum RAM requirement based on model size
        val minRamGb = when {
            // minRamGb appears only in the INCOMPATIBLE results, as recommendedRamGb and in one
            // description. For example, a 2.0 GB model falls in the "<= 2.2" band and gives 6.
            modelSizeGb <= 0.6 -> 3
            modelSizeGb <= 1.2 -> 4
            modelSizeGb <= 2.2 -> 6
            modelSizeGb <= 3.5 -> 8
            else -> 12
        }

        // Upper bounds are inclusive at both levels. For example, a 5.8 GB device with a 2.0 GB
        // model lands in the "<= 6.5" tier, passes the "<= 1.4" check and matches "<= 2.4", giving
        // GOOD with recommendedRamGb 6.
        return when {
            // Smallest-memory tier: only models up to 0.8 GB rate OPTIMAL, and anything above 1.3
            // GB is INCOMPATIBLE.
            totalGb <= 3.5 -> {
                if (modelSizeGb <= 0.8) {
                    DeviceCompatibility(
                        level = CompatibilityLevel.OPTIMAL,
                        label = "Optimal for your device",
                        shortLabel = "Optimal",
                        description = "Runs with high speed and low memory usage.",
                        recommendedRamGb = 3
                    )
                } else if (modelSizeGb <= 1.3) {
                    DeviceCompatibility(
                        level = CompatibilityLevel.DEMANDING,
                        label = "Demanding · May lag",
                        shortLabel = "Demanding",
                        description = "Will use most of available RAM. Close background apps for best performance.",
                        recommendedRamGb = 4
                    )
                } else {
                    // This description embeds formattedTotalRam, for example "(3 GB)", while the
                    // other INCOMPATIBLE results quote minRamGb or a fixed figure.
                    DeviceCompatibility(
                        level = CompatibilityLevel.INCOMPATIBLE,
                        label = "Not recommended · Low RAM",
                        shortLabel = "Low RAM",
                        description = "This model is too large for your device's memory ($formattedTotalRam).",
                        recommendedRamGb = minRamGb
                    )
                }
            }
            totalGb <= 4.5 -> {
                if (modelSizeGb <= 0.9) {
                    DeviceCompatibility(
                        level = CompatibilityLevel.OPTIMAL,
                        label = "Optimal for your device",
                        shortLabel = "Optimal",
                        description = "Runs smoothly and leaves plenty of RAM free.",
                        recommendedRamGb = 3
                    )
                } else if (modelSizeGb <= 1.4) {
                    DeviceCompatibility(
                        level = CompatibilityLevel.GOOD,
                        label = "Good fit for your device",
                        shortLabel = "Good",
                        description = "Well suited for daily use on your device.",
                        recommendedRamGb = 4
                    )
                } else if (modelSizeGb <= 2.3) {
                    DeviceCompatibility(
                        level = CompatibilityLevel.DEMANDING,
                        label = "Demanding · High RAM",
                        shortLabel = "Demanding",
                        description = "May experience slower generation speeds or background task pressure.",
                        recommendedRamGb = 6
                    )
                } else {
                    DeviceCompatibility(
                        level = CompatibilityLevel.INCOMPATIBLE,
                        label = "Not recommended · Low RAM",
                        shortLabel = "Low RAM",
                        description = "Requires at least $minRamGb GB of RAM. May crash or stall.",
                        recommendedRamGb = minRamGb
                    )
                }
            }
            totalGb <= 6.5 -> {
                if (modelSizeGb <= 1.4) {
                    DeviceCompatibility(
                        level = CompatibilityLevel.OPTIMAL,
                        label = "Optimal for your device",
                        shortLabel = "Optimal",
                        description = "Fast inference with minimal memory footprint.",
                        recommendedRamGb = 4
                    )
                } else if (modelSizeGb <= 2.4) {
                    DeviceCompatibility(
                        level = CompatibilityLevel.GOOD,
                        label = "Good fit for your device",
                        shortLabel = "Good",
                        description = "Runs comfortably with great intelligence-to-speed balance.",
                        recommendedRamGb = 6
                    )
                } else if (modelSizeGb <= 3.2) {
                    DeviceCompatibility(
                        level = CompatibilityLevel.DEMANDING,
                        label = "Demanding · Uses most RAM",
                        shortLabel = "Demanding",
                        description = "High memory usage; best suited for single-task focus.",
                        recommendedRamGb = 8
                    )
                } else {
                    DeviceCompatibility(
                        level = CompatibilityLevel.INCOMPATIBLE,
                        label = "Not recommended · Needs 8GB+ RAM",
                        shortLabel = "Low RAM",
                        description = "Requires a flagship device with 8GB or more RAM.",
                        recommendedRamGb = minRamGb
                    )
                }
            }
            // From this tier upward no result is INCOMPATIBLE; even the largest models return
            // DEMANDING.
            totalGb <= 8.5 -> {
                if (modelSizeGb <= 1.4) {
                    DeviceCompatibility(
                        level = CompatibilityLevel.OPTIMAL,
                        label = "Optimal for your device",
                        shortLabel = "Optimal",
                        description = "Executes with peak performance, maximum token speed, and low latency.",
                        recommendedRamGb = 6
                    )
                } else if (modelSizeGb <= 2.2) {
                    DeviceCompatibility(
                        level = CompatibilityLevel.GOOD,
                        label = "Good fit for your device",
                        shortLabel = "Good",
                        description = "High-intelligence model that runs well with balanced speed.",
                        recommendedRamGb = 8
                    )
                } else if (modelSizeGb <= 3.2) {
                    DeviceCompatibility(
                        level = CompatibilityLevel.DEMANDING,
                        label = "Demanding · Heavy load",
                        shortLabel = "Demanding",
                        description = "Uses significant memory and compute bandwidth; speeds may be moderate.",
                        recommendedRamGb = 8
                    )
                } else {
                    // Models above 3.2 GB keep the DEMANDING level and differ from the branch
                    // above only in label, description and recommendedRamGb 12.
                    DeviceCompatibility(
                        level = CompatibilityLevel.DEMANDING,
                        label = "Very Demanding · Flagship load",
                        shortLabel = "Demanding",
                        description = "Large model utilizing heavy CPU and memory bandwidth. Low token generation speed.",
                        recommendedRamGb = 12
                    )
                }
            }
            else -> {
                // The size thresholds match the "<= 8.5" tier, but the two DEMANDING branches
                // carry higher recommendedRamGb values, 10 and 16.
                if (modelSizeGb <= 1.4) {
                    DeviceCompatibility(
                        level = CompatibilityLevel.OPTIMAL,
                        label = "Optimal for your device",
                        shortLabel = "Optimal",
                        description = "Executes with peak performance, maximum token speed, and low latency.",
                        recommendedRamGb = 6
                    )
                } else if (modelSizeGb <= 2.2) {
                    DeviceCompatibility(
                        level = CompatibilityLevel.GOOD,
                        label = "Good fit for your device",
                        shortLabel = "Good",
                        description = "High-intelligence model that runs well with balanced speed.",
                        recommendedRamGb = 8
                    )
                } else if (modelSizeGb <= 3.2) {
                    DeviceCompatibility(
                        level = CompatibilityLevel.DEMANDING,
                        label = "Demanding · Moderate speed",
                        shortLabel = "Demanding",
                        description = "High capability model; token generation speed will be moderate on mobile processors (~5–8 t/s).",
                        recommendedRamGb = 10
                    )
                } else {
                    // The largest models on the largest devices still return DEMANDING, with the
                    // highest recommendedRamGb of all.
                    DeviceCompatibility(
                        level = CompatibilityLevel.DEMANDING,
                        label = "Very Demanding · Flagship load",
                        shortLabel = "Demanding",
                        description = "Heavy model requiring massive memory bandwidth. Slow token generation speed on mobile hardware.",
                        recommendedRamGb = 16
                    )
                }
            }
        }
    }

    /**
     * Find the best recommended local model catalog entry for the current device.
     */
    fun getRecommendedModelForDevice(): DeviceModelRecommendation {
        // These cut-offs are strict "<", unlike the inclusive "<=" tiers in evaluateCompatibility.
        // A device at exactly 4.0 GB, including the 4 GiB fallback, therefore gets the second
        // entry.
        val ramGb = totalRamGb
        val catalog = PredefinedModelCatalog
        val models = catalog.models
        // The catalog entry and the ModelInfo are looked up separately by the same id, so both
        // lists must contain that id.
        val modelInfos = catalog.asModelInfo()

        val recommendedConfig = when {
            ramGb < 4.0 -> RecommendationConfig(
                id = "qwen2-5-0-5b-instruct-q4-k-m",
                titleRes = R.string.recommendation_tier_ultralight_title,
                descRes = R.string.recommendation_tier_ultralight_desc,
                tierRamLabel = "< 4 GB RAM"
            )
            ramGb < 6.0 -> RecommendationConfig(
                id = "llama-3-2-1b-instruct-q4-k-m",
                titleRes = R.string.recommendation_tier_fast_title,
                descRes = R.string.recommendation_tier_fast_desc,
                tierRamLabel = "4 – 6 GB RAM"
            )
            else -> RecommendationConfig(
                id = "qwen2-5-1-5b-instruct-q4-k-m",
                titleRes = R.string.recommendation_tier_balanced_title,
                descRes = R.string.recommendation_tier_balanced_desc,
                tierRamLabel = "6+ GB RAM"
            )
        }

        // If the tier's id is missing, the lookup falls back to the llama-3-2-1b entry. first
        // throws NoSuchElementException when that fallback is missing as well.
        val model = models.firstOrNull { it.id == recommendedConfig.id } 
            ?: models.first { it.id == "llama-3-2-1b-instruct-q4-k-m" }
        val modelInfo = modelInfos.firstOrNull { it.id == recommendedConfig.id } 
            ?: modelInfos.first { it.id == "llama-3-2-1b-instruct-q4-k-m" }

        // The size is computed from the catalog entry in binary megabytes.
        val sizeInMb = model.fileSizeBytes / (1024.0 * 1024.0)
        // Values of 1000 MB and above are shown as GB with one decimal, for example 1100 MB gives
        // "1.1 GB", and values from 1000 to 1023 MB show as "1.0 GB". Smaller sizes are rounded to
        // whole MB, for example 468.6 gives "469 MB".
        val sizeFormatted = if (sizeInMb >= 1000.0) {
            String.format("%.1f GB", sizeInMb / 1024.0)
        } else {
            String.format("%.0f MB", sizeInMb)
        }

        // The returned object carries the resource ids and tier label from the chosen config,
        // together with the matched catalog entry and ModelInfo.
        return DeviceModelRecommendation(
            catalogModel = model,
            modelInfo = modelInfo,
            titleRes = recommendedConfig.titleRes,
            descriptionRes = recommendedConfig.descRes,
            tierRamLabel = recommendedConfig.tierRamLabel,
            approximateSizeFormatted = sizeFormatted
        )
    }
}
