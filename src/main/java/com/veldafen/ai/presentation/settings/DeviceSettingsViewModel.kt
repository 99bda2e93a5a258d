package com.veldafen.ai.presentation.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldafen.ai.data.local.DeviceSettingsEntity
import com.veldafen.ai.data.local.DeviceSettingsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.domain.SubscriptionManager
import app.settings.DeviceSettingsHolder

/** State holder exposing [DeviceSettingsEntity] as a hot [StateFlow].
 *
 * Edits flow through [update] which applies a transform to the current value
 * and persists it with a short debounce. */
class DeviceSettingsViewModel(
    private val repo: DeviceSettingsRepository,
    private val subscriptionRepository: SubscriptionManager
) : ViewModel() {

    /** Local optimistic mirror of the repository's settings; shows defaults
     * until the repository's first emission. */
    private val _settings = MutableStateFlow(DeviceSettingsEntity())
    val settings: StateFlow<DeviceSettingsEntity> = _settings.asStateFlow()

    /**
     * Exposed exactly as the subscription manager returns it.
     */
    val currentTier = subscriptionRepository.currentTier

    private val persister = DeviceSettingsHolder(viewModelScope) { snapshot ->
        repo.upsert(snapshot)
    }

    init {
        viewModelScope.launch {
            // Each repository emission overwrites the local mirror, including a value set by
            // update whose write is still pending. A null emission shows the defaults.
            repo.settings.collect { entity ->
                _settings.value = entity ?: DeviceSettingsEntity()
            }
        }
    }

    /** Apply [block] to the current state and persist after a small debounce. */
    fun update(block: (DeviceSettingsEntity) -> DeviceSettingsEntity) {
        // Example with the 180 ms debounce: edits at 0, 100 and 250 ms produce one write at 430
        // ms, carrying the third value.
        val current = _settings.value
        val next = block(current)
        // A transform that changes nothing triggers no write.
        if (next == current) return
        _settings.value = next
        // A newer edit cancels the pending write and restarts the debounce.
        persister.pending = next
        persister.job?.cancel()
        persister.job = persister.scope.launch {
            delay(PERSIST_DEBOUNCE_MS)
            // pending is null when onCleared has already taken the value.
            val snapshot = persister.pending ?: return@launch
            persister.pending = null
            persister.save(snapshot)
        }
    }

    override fun onCleared() {
        // Flush a write that is still waiting for its debounce.
        persister.job?.cancel()
        persister.job = null
        val pending = persister.pending
        persister.pending = null
        if (pending != null) {
            // viewModelScope is already cancelled at this point. The final write runs in a
            // standalone IO scope that outlives the ViewModel.
            CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                repo.upsert(pending)
            }
        }
        super.onCleared()
    }

    /** Reset all values to defaults. */
    fun resetToDefaults() {
        update { DeviceSettingsEntity() }
    }

    private companion object {
        const val PERSIST_DEBOUNCE_MS = 180L
    }
}
