/*
 * Holds the plugin list and starts plugin changes in viewModelScope. Create, update and import
 * pass 0 to PluginSyncAction, delete passes 1, and export reads straight from the repository.
 */
package com.veldafen.ai.presentation.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldafen.ai.data.local.PluginRepository
import com.veldafen.ai.domain.model.Plugin
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.settings.PluginSyncAction
import app.sync.SyncRepository

class PluginManagerViewModel(
    internal val pluginRepository: PluginRepository,
    internal val syncRepository: SyncRepository
) : ViewModel() {

    /**
     * WhileSubscribed(2_000) keeps the repository flow alive two seconds after the last collector
     * leaves, so a brief gap does not restart it; the value is empty until the first emission.
     */
    val plugins: StateFlow<List<Plugin>> = pluginRepository.observeAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(2_000), emptyList())

    fun createPlugin(plugin: Plugin) {
        viewModelScope.launch {
            // Every plugin change goes through PluginSyncAction (save or delete, then a sync), including
            // updates, deletes and imports.
            PluginSyncAction(this@PluginManagerViewModel, plugin, 0)()
        }
    }

    fun updatePlugin(plugin: Plugin) {
        viewModelScope.launch {
            PluginSyncAction(this@PluginManagerViewModel, plugin, 0)()
        }
    }

    fun deletePlugin(plugin: Plugin) {
        // Built-in plugins are ignored silently and nothing is launched.
        if (plugin.isBuiltin) return
        viewModelScope.launch {
            PluginSyncAction(this@PluginManagerViewModel, plugin, 1)()
        }
    }

    suspend fun exportPlugin(plugin: Plugin): String = pluginRepository.export(plugin)

    fun importPlugin(json: String) {
        viewModelScope.launch {
            // A null result from import starts no save or sync and reports nothing to the caller.
            pluginRepository.import(json)?.let { PluginSyncAction(this@PluginManagerViewModel, it, 0)() }
        }
    }
}
