/*
 * Applies a UI edit to one custom cloud provider, looked up by id, with variant choosing between
 * replacing the whole provider and removing one model name.
 */
package app.settings

import com.veldafen.ai.data.local.CustomCloudProvider
import com.veldafen.ai.presentation.settings.CloudProvidersViewModel

internal class CustomCloudProviderHandler(
    private val model: CloudProvidersViewModel,
    private val provider: CustomCloudProvider,
    private val variant: Int,
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (variant) {
            0 -> {
                // This unchecked cast throws ClassCastException if variant 0 gets anything but a
                // CustomCloudProvider, null included.
                val updated = value as CustomCloudProvider
                model.updateCustomProvider(provider.id) { updated }
            }
            else -> {
                // Any non-zero variant expects a String; null or another type fails the cast.
                val modelName = value as String
                model.removeModelFromCustomProvider(provider.id, modelName)
            }
        }
    }
}
