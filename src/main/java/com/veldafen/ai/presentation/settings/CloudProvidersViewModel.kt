package com.veldafen.ai.presentation.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import okhttp3.OkHttpClient as HttpClient
import okhttp3.OkHttpClient.Builder as HttpClientBuilder

import com.veldafen.ai.data.local.CloudSettings
import com.veldafen.ai.data.local.CloudSettingsRepository

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import java.util.concurrent.TimeUnit

/**
 * Edits go straight to the repository. Test runs are tracked in testStates, keyed by provider name
 * or custom provider id; a new test replaces the previous entry.
 */
class CloudProvidersViewModel(
    private val repo: CloudSettingsRepository,
) : ViewModel() {

    val settings = repo.observe()

    private val _testStates = MutableStateFlow<Map<String, CloudTestState>>(emptyMap())
    val testStates: StateFlow<Map<String, CloudTestState>> = _testStates.asStateFlow()

    /**
     * A single client serves every test request, with a 15 s limit each for connecting and
     * reading.
     */
    private val httpClient: HttpClient =
        HttpClientBuilder().apply {
            connectTimeout(15, TimeUnit.SECONDS)
            readTimeout(15, TimeUnit.SECONDS)
        }.build()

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
     * explicitKey takes precedence over the stored key. onResult receives only success or failure,
     * while testStates holds the detail.
     */
    fun testProvider(provider: String, explicitKey: String? = null, onResult: ((Boolean) -> Unit)? = null) {
        viewModelScope.launch {
            val config = settings.value.providerConfig(provider)
            val apiKey = explicitKey ?: config.apiKey

            // Custom skips validation. A validation failure records Error without ever entering
            // Testing or sending a request.
            if (provider != CloudProviderType.CUSTOM.name) {
                when (val e = CloudProviders.get(provider).validateConfig(config, apiKey)) {
                    ProviderValidationError.MissingApiKey -> {
                        _testStates.update { s ->
                            s + (provider to CloudTestState.Error(ProviderErrorKind.Client, "API key missing."))
                        }
                        onResult?.invoke(false)
                        return@launch
                    }
                    is ProviderValidationError.MissingBaseUrl -> {
                        _testStates.update { s ->
                            s + (provider to CloudTestState.Error(ProviderErrorKind.Client, "Base URL missing."))
                        }
                        onResult?.invoke(false)
                        return@launch
                    }
                    null -> Unit
                }
            }

            val settingsStartTime = System.currentTimeMillis()
            _testStates.update {
                it + (provider to CloudTestState.Testing)
            }

            // The provider's default model wins, then the first configured model, then null when
            // neither exists.
            val modelToTest = CloudProviders.defaultModel(provider)?.modelId ?: config.models.firstOrNull()
            val result = CloudProviders.get(provider).sendMessage(
                client = httpClient,
                model = modelToTest,
                config = config,
                messages = listOf(CloudMessage("user", "ping")),
                onChunk = {},
                apiKey = apiKey
            )
            val elapsedMs = (System.currentTimeMillis() - settingsStartTime).coerceAtLeast(450)
            delay(elapsedMs)
            _testStates.update { s ->
                s + (
                    provider to CloudTestState.Result(
                        result.classifyReachability(config.enabled),
                        result.startTimeProviderFailure(),
                    )
                )
            }
            onResult?.invoke(result.isSuccess)
        }
    }

    fun addCustomProvider() {
        repo.update { settings -> settings.addCustomProvider() }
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

    fun testCustomProvider(providerId: String, onResult: ((Boolean) -> Unit)? = null) {
        viewModelScope.launch {
            // An unknown id returns without touching testStates, and onResult is never called.
            val provider = settings.value.customProviders.firstOrNull { it.id == providerId } ?: return@launch

            val apiKey = provider.apiKey
            val settingsStartTime = System.currentTimeMillis()
            _testStates.update { it + (providerId to CloudTestState.Testing) }

            val modelToTest = provider.models.firstOrNull() ?: ""
            val result = CustomCloudProvider.sendMessage(
                client = httpClient,
                provider = provider,
                model = modelToTest,
                messages = listOf(CloudMessage("user", "ping")),
                onChunk = {},
                apiKey = apiKey
            )
            
            val elapsedMs = (System.currentTimeMillis() - settingsStartTime).coerceAtLeast(450)
            delay(elapsedMs)
            
            _testStates.update { currentStates ->
                currentStates + (
                    providerId to CloudTestState.Result(
                        // A custom provider has no on/off switch: listed means enabled.
                        result.classifyReachability(true),
                        result.startTimeProviderFailure(),
                    )
                )
            }
            onResult?.invoke(result.isSuccess)
        }
    }
}
