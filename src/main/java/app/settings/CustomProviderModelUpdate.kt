/*
 * Adds or removes one model name on the custom cloud provider whose id matches, returning a new
 * CloudSettings with a rebuilt provider list. Mode 0 adds and any other mode removes; providers
 * with other ids pass through unchanged and their order is kept.
 */
package app.settings

import com.veldafen.ai.data.local.CloudSettings
import com.veldafen.ai.data.local.CustomCloudProvider

class CustomProviderModelUpdate(val providerId: String, val model: String, val mode: Int) :
        Function1<CloudSettings, CloudSettings> {

    override fun invoke(current: CloudSettings): CloudSettings {
        when (mode) {
            0 -> {
                // Adds the model to the matching provider unless it is already listed
                val updatedProviders = java.util.ArrayList<CustomCloudProvider>(current.customProviders.size)
                for (provider in current.customProviders) {
                    var updated = provider
                    // If several providers share the id, each one is changed; if none matches, the
                    // settings come back with an equal list.
                    if (provider.id == providerId) {
                        // Adding a name that is already present leaves the provider unchanged, so
                        // repeated calls add it only once.
                        if (!provider.models.contains(model)) {
                            updated = provider.copy(models = provider.models + model)
                        }
                    }
                    updatedProviders.add(updated)
                }
                return current.copy(customProviders = updatedProviders)
            }
            else -> {
                // Removes the model from the matching provider
                val updatedProviders = java.util.ArrayList<CustomCloudProvider>(current.customProviders.size)
                for (provider in current.customProviders) {
                    var updated = provider
                    if (provider.id == providerId) {
                        // Every copy of the name is dropped, so ["a","b","a"] minus "a" gives
                        // ["b"]; a name that is not there still yields a copy with the same
                        // models.
                        val remainingModels = java.util.ArrayList<String>()
                        for (modelName in provider.models) {
                            if (modelName != model) {
                                remainingModels.add(modelName)
                            }
                        }
                        updated = provider.copy(models = remainingModels)
                    }
                    updatedProviders.add(updated)
                }
                return current.copy(customProviders = updatedProviders)
            }
        }
    }
}
