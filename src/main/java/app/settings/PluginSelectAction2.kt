/*
 * A click action that writes its plugin into pluginState. Both mode branches perform the same
 * assignment, so mode does not change the result.
 */
package app.settings

import com.veldafen.ai.domain.model.Plugin

import androidx.compose.runtime.MutableState

class PluginSelectAction2(
    private val plugin: Plugin,
    private val pluginState: MutableState<Plugin?>,
    private val mode: Int
) : () -> Unit {

    override fun invoke() {
        when (mode) {
            0 -> {
                pluginState.value = plugin
            }
            else -> {
                pluginState.value = plugin
            }
        }
    }
}
