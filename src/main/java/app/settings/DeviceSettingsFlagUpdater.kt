package app.settings

import com.veldafen.ai.data.local.DeviceSettingsEntity

class DeviceSettingsFlagUpdater(
    private val flag: Boolean,
    private val index: Int
) : (DeviceSettingsEntity) -> DeviceSettingsEntity {

    override fun invoke(entity: DeviceSettingsEntity): DeviceSettingsEntity {
        // Index 0 sets isGsiEnabled, 1 sets allowModelExtraction, and any other index sets
        // isCachedToDataEnabled.
        return when (index) {
            0 -> entity.copy(isGsiEnabled = flag)
            1 -> entity.copy(allowModelExtraction = flag)
            else -> entity.copy(isCachedToDataEnabled = flag)
        }
    }
}
