package com.veldafen.ai

import com.veldafen.ai.data.local.DeviceSettingsEntity

/**
 * Sets one of the device settings' option values: kind 6 the backend, 7 flash attention, 8 the K
 * cache type, any other kind the V cache type.
 */
class DeviceSettingsUpdater(private val value: Int, private val kind: Int) : (DeviceSettingsEntity) -> DeviceSettingsEntity {
    override fun invoke(entity: DeviceSettingsEntity): DeviceSettingsEntity = when (kind) {
        6 -> entity.copy(backendMode = value)
        7 -> entity.copy(flashAttnType = value)
        8 -> entity.copy(typeK = value)
        else -> entity.copy(typeV = value)
    }
}
