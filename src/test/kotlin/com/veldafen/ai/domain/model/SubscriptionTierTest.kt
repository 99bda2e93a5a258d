/*
 * Checks the model limits and feature gates of each SubscriptionTier. FREE allows a third model
 * but not a fourth, and counts four installed models as excess, while PRO and ULTRA still allow
 * more at 1,000 models.
 */
package com.veldafen.ai.domain.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SubscriptionTierTest {

    @Test
    fun freeTierCapsModelsAndGatesPaidFeatures() {
        val free = SubscriptionTier.FREE
        // With two installed a third is allowed; with three, no more.
        assertTrue(free.canInstallMoreModels(2))
        assertFalse(free.canInstallMoreModels(3))
        assertFalse(free.hasExcessModels(3))
        assertTrue(free.hasExcessModels(4))
        assertFalse(free.isPaid())
        assertFalse(free.canUseImageStudio())
        assertFalse(free.canUseNotebooks())
        assertFalse(free.canUseAllVoices())
    }

    @Test
    fun paidTiersLiftTheLimits() {
        for (tier in listOf(SubscriptionTier.PRO, SubscriptionTier.ULTRA)) {
            assertTrue(tier.isPaid())
            assertTrue(tier.canInstallMoreModels(1_000))
            assertFalse(tier.hasExcessModels(1_000))
            assertTrue(tier.canUseImageStudio())
            assertTrue(tier.canUseNotebooks())
        }
        // entries covers every tier, so this also shows that FREE and PRO lack on-device RAG.
        assertEquals(listOf(SubscriptionTier.ULTRA), SubscriptionTier.entries.filter { it.allowsOnDeviceRag })
    }
}
