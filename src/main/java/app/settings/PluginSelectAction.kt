/*
 * Wraps a plugin selection as a no-argument function. Both variant branches call onSelect with the
 * same plugin, so variant changes nothing.
 */
package app.settings

import com.veldafen.ai.domain.model.Plugin

/** Invokes the callback with the captured plugin. */
class PluginSelectAction(
    private val onSelect: (Plugin) -> Unit,
    private val plugin: Plugin,
    private val variant: Int,
) : Function0<Unit> {
    override fun invoke() {
        when (variant) {
            0 -> onSelect(plugin)
            else -> onSelect(plugin)
        }
    }
}
