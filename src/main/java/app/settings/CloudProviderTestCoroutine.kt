/*
 * Runs connection tests for a custom cloud provider or a built-in API key and records each outcome
 * in the view model's shared _testStates map. Each run first stores PingFailure.INSTANCE under its
 * key, then replaces that entry with the final result and hands the same result to the optional
 * callback. A custom provider is rejected with a CloudTestFailure, and no test is run, when it is
 * missing, its base URL is blank or EndpointValidator returns a warning for it.
 */
package app.settings

import app.chat.prompt.EndpointValidator
import com.veldafen.ai.data.local.CloudSettings
import com.veldafen.ai.presentation.settings.CloudProvidersViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CloudProvidersViewModel.testCustomProvider(
    providerId: String,
    onResult: ((SheetContent) -> Unit)?
) {
    // Custom providers get a prefixed map key: for example, id "abc" is stored under "custom:abc".
    val key = "custom:" + providerId
    _testStates.value = _testStates.value + (key to PingFailure.INSTANCE) // Loading
    val provider = repo.get().customProviders.firstOrNull { it.id == providerId }
    if (provider == null || provider.baseUrl.isBlank()) {
        val result = CloudTestFailure("Base URL is empty")
        _testStates.value = _testStates.value + (key to result)
        onResult?.invoke(result)
        return
    }
    // Bloquear antes de enviar qualquer request se houver warning do endpoint
    val warning = EndpointValidator.warningMessage(provider.baseUrl)
    if (warning != null) {
        val result = CloudTestFailure(warning)
        _testStates.value = _testStates.value + (key to result)
        onResult?.invoke(result)
        return
    }
    // The test itself runs on the IO dispatcher. The state update and callback that follow happen
    // after returning to the caller's context.
    val result = withContext(Dispatchers.IO) {
        testCustomProviderModel(provider, providerId)
    }
    _testStates.value = _testStates.value + (key to result)
    onResult?.invoke(result)
}

suspend fun CloudProvidersViewModel.testApiKey(
    key: String,
    onResult: ((SheetContent) -> Unit)?,
    apiKey: String
) {
    _testStates.value = _testStates.value + (key to PingFailure.INSTANCE) // Loading
    val settings: CloudSettings = repo.get()
    val result = withContext(Dispatchers.IO) { testBuiltInApiKey(key, apiKey, settings) }
    _testStates.value = _testStates.value + (key to result)
    onResult?.invoke(result)
}
