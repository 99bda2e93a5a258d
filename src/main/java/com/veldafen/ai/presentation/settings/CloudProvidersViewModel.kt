package com.veldafen.ai.presentation.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.settings.CloudSettingsMappers
import app.settings.CloudTestResult
import app.settings.ErrorState
import app.settings.PingFailure
import app.settings.PingSuccess
import app.settings.SettingOptions
import app.settings.testApiKey
import app.settings.testCustomProvider as runCustomProviderTest
import app.ui.util.ApiKeyValidator

import com.veldafen.ai.data.engine.CloudModelEngine
import com.veldafen.ai.data.local.CloudSettings
import com.veldafen.ai.data.local.CloudSettingsRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Edits go straight to the repository. Test runs are tracked in testStates, keyed by the built-in
 * card's id or "custom:" and the custom provider's id; a new test replaces the previous entry. A
 * built-in card's key is checked by [ApiKeyValidator], a custom provider through the chat's [CloudModelEngine].
 */
class CloudProvidersViewModel(
    internal val repo: CloudSettingsRepository,
    private val engine: CloudModelEngine,
) : ViewModel() {

    val settings = repo.observe()

    internal val _testStates = MutableStateFlow<Map<String, SettingOptions>>(emptyMap())
    val testStates: StateFlow<Map<String, SettingOptions>> = _testStates.asStateFlow()

    fun updateSettings(transform: (CloudSettings) -> CloudSettings) {
        repo.update(transform)
    }

    /**
     * Applies [transform] to the config of one provider.
     */
    fun onProviderConfigChanged(provider: String, transform: (ProviderConfig) -> ProviderConfig) {
        repo.update { settings -> settings.updateProviderConfig(provider, transform) }
    }

    /**
     * Tests the built-in card [provider] (its id); explicitKey takes precedence over the stored key.
     * onResult receives the result, while testStates holds it under the card's id.
     */
    fun testProvider(provider: String, explicitKey: String? = null, onResult: ((SettingOptions) -> Unit)? = null) {
        viewModelScope.launch { testApiKey(provider, onResult, explicitKey.orEmpty()) }
    }

    fun isTesting(id: String): Boolean = _testStates.value[id] == PingFailure.INSTANCE

    fun latencyOf(id: String): Long? = (_testStates.value[id] as? PingSuccess)?.latencyMs

    fun addCustomProvider() {
        repo.update(CloudSettingsMappers.customProviderAdder as (CloudSettings) -> CloudSettings)
    }

    fun updateCustomProvider(providerId: String, transform: (CustomProvider) -> CustomProvider) {
        // transform applies only to an existing provider, so a missing one stays null.
        repo.update { settings -> settings.updateCustomProvider(providerId) { current -> current?.let(transform) ?: current } }
    }

    fun deleteCustomProvider(providerId: String) {
        repo.update { settings -> settings.deleteCustomProvider(providerId) }
    }

    fun addModelToCustomProvider(providerId: String, modelName: String) {
        // Trimming before the blank check ignores whitespace-only names and stores names without
        // padding.
        val trimmedName = modelName.trim()
        if (trimmedName.isBlank()) return
        repo.update { settings ->
            settings.addModelToCustomProvider(providerId, trimmedName)
        }
    }

    fun removeModelFromCustomProvider(providerId: String, modelName: String) {
        repo.update { settings -> settings.removeModelFromCustomProvider(providerId, modelName) }
    }

    fun testCustomProvider(providerId: String, onResult: ((CloudTestResult) -> Unit)? = null) {
        viewModelScope.launch { runCustomProviderTest(providerId, onResult) }
    }

    /**
     * A custom provider's test: one turn to its first model through the chat's engine. The provider
     * is marked verified when it answers and unverified when it does not.
     */
    internal fun testCustomProviderModel(provider: CustomProvider, providerId: String): SettingOptions {
        val result = engine.testConnection("cloud:custom:$providerId:" + provider.models.firstOrNull().orEmpty(), repo.get())
        repo.update { it.updateCustomProvider(providerId) { p -> p?.copy(isVerified = result.isSuccess) } }
        return result.fold({ PingSuccess(it) }, { ErrorState(it.message ?: "Connection failed") })
    }

    /** The client [ApiKeyValidator] checks a built-in provider's key with. */
    internal val httpClient get() = engine.httpClient

    /** A built-in card's key check ([provider] is its id, "google" for Gemini): [ApiKeyValidator]. */
    internal suspend fun testBuiltInApiKey(provider: String, apiKey: String, settings: CloudSettings): SettingOptions =
        ApiKeyValidator(provider, apiKey, settings, this).validateKey() as SettingOptions
}
