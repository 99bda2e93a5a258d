package app.settings

import com.veldafen.ai.data.local.CloudSettings

class CloudSettingsFieldUpdater(private val index: Int) : (CloudSettings, String) -> CloudSettings {

    override fun invoke(p1: CloudSettings, p2: String): CloudSettings {
        // Index picks the field to replace; any index outside 0..4 writes apiKey. The result is
        // p1.copy, so p1 itself is not modified.
        return when (index) {
            0 -> p1.copy(endpoint = p2)
            1 -> p1.copy(model = p2)
            2 -> p1.copy(token = p2)
            3 -> p1.copy(region = p2)
            4 -> p1.copy(host = p2)
            else -> p1.copy(apiKey = p2)
        }
    }

    /**
     * One shared instance per field, matching the indices in invoke.
     */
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
