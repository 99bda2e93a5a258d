package app.settings

import com.veldafen.ai.data.local.DeviceSettingsEntity

class DeviceSettingsFlagUpdater(
    private val flag: Boolean,
    private val index: Int
) : (DeviceSettingsEntity) -> DeviceSettingsEntity {

    override fun invoke(entity: DeviceSettingsEntity): DeviceSettingsEntity {
        // The performance toggles in screen order: index 0 sets useMmap, 1 sets useMlock, and any
        // other index sets enableRepack.
        return when (index) {
            0 -> entity.copy(useMmap = flag)
            1 -> entity.copy(useMlock = flag)
            else -> entity.copy(enableRepack = flag)
        }
    }
}
