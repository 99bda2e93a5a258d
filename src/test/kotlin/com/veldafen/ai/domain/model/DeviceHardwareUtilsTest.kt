/*
 * Checks DeviceHardwareUtils's RAM-based model recommendation and its compatibility rating by
 * writing the cached RAM figure through reflection. Each test sets the RAM it needs, and resetRam
 * puts null back after every test so the figure from an earlier test is not left behind.
 */
package com.veldafen.ai.domain.model

import com.veldafen.ai.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class DeviceHardwareUtilsTest {

    /**
     * 1,073,741,824 bytes, so 3 * gib / 2 below is 1,610,612,736.
     */
    private val gib = 1024L * 1024L * 1024L

    // The RAM figure is read once from /proc/meminfo and cached; the tests set the cache.
    private fun deviceWithRam(bytes: Long?) {
        // The field is private and static, so it is made accessible and set with a null receiver.
        DeviceHardwareUtils::class.java.getDeclaredField("cachedTotalRamBytes").apply {
            isAccessible = true
            set(null, bytes)
        }
    }

    @After
    fun resetRam() = deviceWithRam(null)

    @Test
    fun recommendationFollowsTheRamTier() {
        // 3 GiB falls in the tier below 4 GB.
        deviceWithRam(3 * gib)
        val small = DeviceHardwareUtils.getRecommendedModelForDevice()
        assertEquals("qwen2-5-0-5b-instruct-q4-k-m", small.catalogModel.id)
        assertEquals(small.catalogModel.id, small.modelInfo.id)
        assertEquals(small.catalogModel.filename, small.modelInfo.ggufFileName)
        assertEquals(R.string.recommendation_tier_ultralight_title, small.titleRes)
        assertEquals("< 4 GB RAM", small.tierRamLabel)
        assertEquals("469 MB", small.approximateSizeFormatted)

        deviceWithRam(4 * gib)
        // Exactly 4 GiB already counts as the next tier up.
        assertEquals("llama-3-2-1b-instruct-q4-k-m", DeviceHardwareUtils.getRecommendedModelForDevice().catalogModel.id)

        deviceWithRam(8 * gib)
        val large = DeviceHardwareUtils.getRecommendedModelForDevice()
        assertEquals("qwen2-5-1-5b-instruct-q4-k-m", large.modelInfo.id)
        assertEquals(R.string.recommendation_tier_balanced_desc, large.descriptionRes)
        assertEquals("1.0 GB", large.approximateSizeFormatted)
    }

    @Test
    fun compatibilityWeighsFileSizeAgainstRamAndPassesCloudModels() {
        // A local model of 1.5 GiB.
        val local = ModelInfo(id = "m", fileSizeBytes = 3 * gib / 2)
        val cloud = PredefinedModelCatalog.asCloudModelInfo().first()

        deviceWithRam(3 * gib)
        // 1.5 GiB on 3 GiB of RAM is incompatible, and the rating recommends 6 GB.
        assertEquals(CompatibilityLevel.INCOMPATIBLE, DeviceHardwareUtils.evaluateCompatibility(local).level)
        assertEquals(6, DeviceHardwareUtils.evaluateCompatibility(local).recommendedRamGb)
        // Cloud models rate optimal whatever the RAM.
        assertEquals(CompatibilityLevel.OPTIMAL, DeviceHardwareUtils.evaluateCompatibility(cloud).level)

        deviceWithRam(8 * gib)
        // With 8 GiB a 1 GiB file rates optimal, while the 1.5 GiB one only rates good.
        assertEquals(CompatibilityLevel.OPTIMAL, DeviceHardwareUtils.evaluateCompatibility(local.copy(fileSizeBytes = gib)).level)
        assertEquals(CompatibilityLevel.GOOD, DeviceHardwareUtils.evaluateCompatibility(local).level)
    }
}
