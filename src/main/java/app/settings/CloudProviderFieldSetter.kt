/*
 * Serves as a one-argument callback that takes a new text value, copies the held
 * CustomCloudProvider with one field replaced, and passes the copy to onChanged. The kind picks
 * the field: 0 sets name, 1 sets baseUrl, and any other kind sets apiKey.
 */
package app.settings

import com.veldafen.ai.data.local.CustomCloudProvider

class CloudProviderFieldSetter(
    @JvmField val onChanged: Function1<CustomCloudProvider, Unit>,
    @JvmField val provider: CustomCloudProvider,
    @JvmField val kind: Int
) : Function1<Any?, Any?> {

    /**
     * Because provider is fixed at construction, every call copies from that same provider. A
     * value that is not a String fails the cast before onChanged runs.
     */
    override fun invoke(value: Any?): Any? {
        return when (this.kind) {
            0 -> {
                val value = value as String
                val updatedProvider = this.provider.copy(name = value) 
                this.onChanged.invoke(updatedProvider) 
                Unit
            }

            1 -> {
                val value = value as String
                val updatedProvider = this.provider.copy(baseUrl = value) 
                this.onChanged.invoke(updatedProvider) 
                Unit
            }

            else -> {
                val value = value as String
                val updatedProvider = this.provider.copy(apiKey = value) 
                this.onChanged.invoke(updatedProvider) 
                Unit
            }
        }
    }
}
