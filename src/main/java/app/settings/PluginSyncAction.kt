/*
 * Persists a change to one plugin and then asks the sync repository for a sync. Variant 1 deletes
 * by id; variant 0 and every other value save the plugin, so those branches behave alike.
 */
package app.settings

import com.veldafen.ai.domain.model.Plugin
import com.veldafen.ai.presentation.settings.PluginManagerViewModel

internal class PluginSyncAction(
    private val model: PluginManagerViewModel,
    private val plugin: Plugin,
    private val variant: Int,
) {

    suspend operator fun invoke() {
        when (variant) {
            0 -> {
                model.pluginRepository.save(plugin)
                // Sync failures are swallowed here, so the local change still stands; exceptions
                // from the repository call above are not caught and propagate.
                runCatching {
                    model.syncRepository.triggerSync(false)
                }
            }
            1 -> {
                model.pluginRepository.delete(plugin.id)
                runCatching {
                    model.syncRepository.triggerSync(false)
                }
            }
            else -> {
                model.pluginRepository.save(plugin)
                runCatching {
                    model.syncRepository.triggerSync(false)
                }
            }
        }
    }
}
