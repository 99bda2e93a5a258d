/*
 * Renders one plugin card in a lazy list, looked up by index, with its click and options actions
 * remembered across recompositions.
 */
package app.settings

import com.veldafen.ai.domain.model.Plugin
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class PluginItemContent(
    val plugins: List<Plugin>,
    val onPluginSelected: (Plugin) -> Unit,
    val selectedPlugin: MutableState<Plugin?>,
    val mode: Int
) {

    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int
    ) {
        // Mode 0 uses the first variant of the item actions, every other mode the second
        val variant = if (mode == 0) 0 else 1
        // The index must lie within plugins, or the lookup throws.
        val plugin = plugins[index]
        val onClick = remember(
            onPluginSelected,
            plugin
        ) { PluginSelectAction(onPluginSelected, plugin, variant) }
        // Keyed only on plugin, so this keeps the first selectedPlugin state it received even if a
        // different one is passed later.
        val onOptions = remember(
            plugin
        ) { PluginSelectAction2(plugin, selectedPlugin, variant) }
        PluginCard(
            plugin,
            onClick,
            onOptions
        )
    }
}
