/*
 * Function objects return a copy of CloudSettings with one string field replaced, chosen by the
 * index given at construction. The companion keeps one shared instance per field, indices 0 to 5,
 * to pass wherever a (CloudSettings, String) -> CloudSettings is expected.
 */
package app.settings

import com.veldafen.ai.data.local.CloudSettings

class CloudSettingsFieldUpdater(private val index: Int) : (CloudSettings, String) -> CloudSettings {

    override fun invoke(settings: CloudSettings, value: String): CloudSettings {
        // Index picks the field to replace; any index outside 0..4 writes apiKey. The result is
        // settings.copy, so settings itself is not modified.
        return when (index) {
            0 -> settings.copy(endpoint = value)
            1 -> settings.copy(model = value)
            2 -> settings.copy(token = value)
            3 -> settings.copy(region = value)
            4 -> settings.copy(host = value)
            else -> settings.copy(apiKey = value)
        }
    }

    companion object {
        @JvmField
        val ENDPOINT = CloudSettingsFieldUpdater(0)

        @JvmField
        val MODEL = CloudSettingsFieldUpdater(1)

        @JvmField
        val TOKEN = CloudSettingsFieldUpdater(2)

        @JvmField
        val REGION = CloudSettingsFieldUpdater(3)

        @JvmField
        val HOST = CloudSettingsFieldUpdater(4)

        @JvmField
        val API_KEY = CloudSettingsFieldUpdater(5)
    }
}
