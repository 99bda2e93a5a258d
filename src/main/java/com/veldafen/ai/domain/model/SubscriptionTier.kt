/*
 * Defines three tiers, each fixing a product id, display name, model cap, context-token limit and
 * feature flags. The check methods read these values directly, and a maxActiveModels of
 * Int.MAX_VALUE means no cap.
 */
package com.veldafen.ai.domain.model

/**
 * Subscription tiers' features configuration.
 */
enum class SubscriptionTier(
    val id: String,
    val displayName: String,
    val maxActiveModels: Int,
    val maxContextTokens: Int,
    val allowsImageStudio: Boolean,
    val allowsMultiDocument: Boolean,
    val allowsUnlimitedCloudSync: Boolean,
    val allowsUnlimitedPlugins: Boolean,
    val allowsAllVoices: Boolean,
    val allowsOnDeviceRag: Boolean,
    val allowsLiveVoiceDuplex: Boolean,
    val allowsHybridCloudFallback: Boolean,
) {
    /**
     * FREE has the only finite model cap, so only here can the install and excess checks flag a
     * limit.
     */
    FREE(
        id = "tier_free",
        displayName = "Core",
        maxActiveModels = 3,
        maxContextTokens = 4096,
        allowsImageStudio = false,
        allowsMultiDocument = false,
        allowsUnlimitedCloudSync = false,
        allowsUnlimitedPlugins = false,
        allowsAllVoices = false,
        allowsOnDeviceRag = false,
        allowsLiveVoiceDuplex = false,
        allowsHybridCloudFallback = false,
    ),

    PRO(
        id = "orus_pro_subscription",
        displayName = "Pro",
        maxActiveModels = Int.MAX_VALUE,
        maxContextTokens = 32768,
        allowsImageStudio = true,
        allowsMultiDocument = true,
        allowsUnlimitedCloudSync = true,
        allowsUnlimitedPlugins = true,
        allowsAllVoices = true,
        allowsOnDeviceRag = false,
        allowsLiveVoiceDuplex = false,
        allowsHybridCloudFallback = false,
    ),

    ULTRA(
        id = "orus_ultra_subscription",
        displayName = "Ultra",
        maxActiveModels = Int.MAX_VALUE,
        maxContextTokens = 131072,
        allowsImageStudio = true,
        allowsMultiDocument = true,
        allowsUnlimitedCloudSync = true,
        allowsUnlimitedPlugins = true,
        allowsAllVoices = true,
        allowsOnDeviceRag = true,
        allowsLiveVoiceDuplex = true,
        allowsHybridCloudFallback = true,
    );

    /**
     * With FREE's cap of 3, counts 0 to 2 return true and 3 returns false; unlimited tiers always
     * return true.
     */
    fun canInstallMoreModels(currentCount: Int): Boolean {
        return maxActiveModels == Int.MAX_VALUE || currentCount < maxActiveModels
    }

    fun canUseAllVoices(): Boolean {
        return allowsAllVoices
    }

    fun canUseImageStudio(): Boolean {
        return allowsImageStudio
    }

    /**
     * Notebook access follows the multi-document flag, so PRO and ULTRA allow it and FREE does
     * not.
     */
    fun canUseNotebooks(): Boolean {
        return allowsMultiDocument
    }

    /**
     * Only counts above the cap are excess: 4 on FREE is excess, 3 is not, and unlimited tiers
     * never are.
     */
    fun hasExcessModels(currentCount: Int): Boolean {
        return maxActiveModels != Int.MAX_VALUE && currentCount > maxActiveModels
    }

    fun isPaid(): Boolean {
        return this != FREE
    }
}
