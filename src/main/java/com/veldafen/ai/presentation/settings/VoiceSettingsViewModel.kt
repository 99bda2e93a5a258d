/*
 * Backs a voice settings screen. It re-exposes the state of the offline voice controller and pack
 * manager, along with the current subscription tier. It also keeps its own list of installed packs
 * and a flag for showing a trim-voices sheet. refreshInstalledPacks recomputes both from the pack
 * manager and the tier, and selectPack and trimVoices call it after acting. Start-up, install,
 * delete and cancel each launch a VoiceSettingsSuspendAction on viewModelScope with its own index;
 * the public methods return that Job.
 */
package com.veldafen.ai.presentation.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldafen.ai.data.voice.OfflineVoiceController
import com.veldafen.ai.data.voice.OfflineVoicePackManager
import com.veldafen.ai.data.voice.VoicePackDefinition
import app.domain.SubscriptionManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.settings.VoiceSettingsSuspendAction

class VoiceSettingsViewModel(
    val controller: OfflineVoiceController,
    val packManager: OfflineVoicePackManager,
    val subscriptionRepository: SubscriptionManager
) : ViewModel() {

    val state = controller.state
    val packState = packManager.state
    val currentTier = subscriptionRepository.currentTier

    val _showTrimVoicesSheet = MutableStateFlow(false)
    val showTrimVoicesSheet = _showTrimVoicesSheet.asStateFlow()

    private val _installedPacks = MutableStateFlow<List<VoicePackDefinition>>(emptyList())
    val installedPacks = _installedPacks.asStateFlow()

    init {
        viewModelScope.launch { VoiceSettingsSuspendAction(this@VoiceSettingsViewModel, 0)() }
        viewModelScope.launch { VoiceSettingsSuspendAction(this@VoiceSettingsViewModel, 1)() }
    }

    fun cancelInstall(): Job {
        return viewModelScope.launch { VoiceSettingsSuspendAction(this@VoiceSettingsViewModel, 2)() }
    }

    fun delete(): Job {
        return viewModelScope.launch { VoiceSettingsSuspendAction(this@VoiceSettingsViewModel, 3)() }
    }

    fun install(): Job {
        return viewModelScope.launch { VoiceSettingsSuspendAction(this@VoiceSettingsViewModel, 4)() }
    }

    fun refreshInstalledPacks() {
        // Both values are read synchronously from the manager's and tier's current state; nothing
        // suspends here.
        val packs: List<VoicePackDefinition> = packManager.installedPacks
        _installedPacks.value = packs
        
        val isProOrAbove = subscriptionRepository.currentTier.value.canUseAllVoices()
        // Example: a tier that cannot use all voices, with two installed packs, shows the sheet.
        // With one pack or none it stays hidden, and a tier that can use all voices never sees it.
        val shouldShowSheet = !isProOrAbove && packs.size > 1
        _showTrimVoicesSheet.value = shouldShowSheet
    }

    fun selectPack(packId: String) {
        controller.selectPack(packId)
        // Re-reads the installed packs and the tier right after the selection.
        refreshInstalledPacks()
    }

    fun trimVoices(keepPackId: String): Job {
        return viewModelScope.launch {
            packManager.deleteOtherPacksExcept(keepPackId)
            // refreshInstalledPacks recomputes the flag straight after, so the sheet stays hidden
            // only if at most one pack remains or the tier allows all voices.
            _showTrimVoicesSheet.value = false
            refreshInstalledPacks()
        }
    }
}
