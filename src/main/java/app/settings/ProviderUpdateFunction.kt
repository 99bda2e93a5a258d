/*
 * Applies a caller's change to CloudSettings and clears any verification the change may
 * invalidate. Mode 0, set by the constructor that takes the transform first, runs it on the whole
 * settings and removes the provider id from verifiedProviders. Mode 1 runs it only on custom
 * providers with a matching id. The transform is cast at call time, so it must accept the type its
 * mode expects.
 */
package app.settings

import com.veldafen.ai.data.local.CloudSettings
import com.veldafen.ai.data.local.CustomCloudProvider

class ProviderUpdateFunction private constructor(
    val mode: Int,
    val providerId: String,
    val transform: Function1<*, *>
) : Function1<CloudSettings, CloudSettings> {

    constructor(providerId: String, transform: Function1<*, *>) : this(1, providerId, transform)

    constructor(transform: Function1<*, *>, providerId: String) : this(0, providerId, transform)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(current: CloudSettings): CloudSettings {
        when (this.mode) {
            0 -> {
                val updatedSettings: CloudSettings = (transform as (CloudSettings) -> CloudSettings).invoke(current)
                // "google" and "gemini" lose their verification together
                val set: Set<String> =
                    if (providerId != "google" && providerId != "gemini")
                        setOf(providerId)
                    else
                        setOf(
                            "google",
                            "gemini"
                        )
                // Removing an id that is not in the set leaves verifiedProviders as it was.
                return updatedSettings.copy(
                    verifiedProviders = updatedSettings.verifiedProviders - set
                )
            }
            else -> {
                val updatedProviders: java.util.ArrayList<CustomCloudProvider> =
                    java.util.ArrayList(current.customProviders.size)
                // Providers with other ids are kept as they are, in their original order.
                for (provider: CustomCloudProvider in current.customProviders) {
                    var updated: CustomCloudProvider = provider
                    if (provider.id == providerId) {
                        val changed: CustomCloudProvider =
                            (transform as (CustomCloudProvider) -> CustomCloudProvider).invoke(provider)
                        // A new base URL or API key drops the verified flag
                        updated =
                            if (provider.baseUrl == changed.baseUrl && provider.apiKey == changed.apiKey)
                                // When both baseUrl and apiKey stay equal, the provider keeps
                                // whatever isVerified value the transform produced.
                                changed
                            else
                                changed.copy(
                                    isVerified = false
                                )
                    }
                    updatedProviders.add(updated)
                }
                return current.copy(
                    customProviders = updatedProviders
                )
            }
        }
    }
}
