package app.settings

import com.veldafen.ai.data.local.DeviceSettingsEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Holds the scope the debounced write runs in and the write itself, plus the settings entity still
 * waiting to be written and the debounce job; both mutable fields start null.
 */
class DeviceSettingsHolder(
    val scope: CoroutineScope,
    val save: suspend (DeviceSettingsEntity) -> Unit,
) {
    var pending: DeviceSettingsEntity? = null
    var job: Job? = null
}
