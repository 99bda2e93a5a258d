/*
 * Converts the separate per-provider fields of CloudSettings to and from one uniform
 * ProviderConfig, and edits the list of custom providers. Every function returns a new
 * CloudSettings built with copy. updateProviderConfig reads the current config through
 * providerConfig, applies the transform, and writes back only the fields that provider stores. A
 * baseUrl or model list set on a provider without such a field is therefore dropped.
 */
package com.veldafen.ai.presentation.settings

import com.veldafen.ai.data.local.CloudSettings

/** A custom OpenAI-compatible endpoint as the settings store it. */
typealias CustomProvider = com.veldafen.ai.data.local.CustomCloudProvider

/** The built-in providers and the legacy single custom slot; [id] is the tag the settings and the engine use. */
enum class CloudProviderType(val id: String) {
    /**
     * providerConfig and updateProviderConfig look up these entries by their constant name (e.g.
     * "GEMINI") through valueOf, which throws for an unknown name. The lowercase id is what is
     * stored in enabledProviders.
     */
    GEMINI("gemini"), OPENAI("openai"), ANTHROPIC("anthropic"), GROQ("groq"), DEEPSEEK("deepseek"),
    OPENROUTER("openrouter"), CUSTOM("custom")
}

/** One provider's part of [CloudSettings]. */
data class ProviderConfig(
    val apiKey: String = "",
    val baseUrl: String = "",
    val models: List<String> = emptyList(),
    val enabled: Boolean = false,
)

fun CloudSettings.providerConfig(provider: String): ProviderConfig {
    val type = CloudProviderType.valueOf(provider)
    val enabled = type.id in enabledProviders
    return when (type) {
        // Gemini always gets a one-element model list, even when the stored name is blank.
        CloudProviderType.GEMINI -> ProviderConfig(geminiApiKey, models = listOf(geminiModelName), enabled = enabled)
        CloudProviderType.OPENAI -> ProviderConfig(openAiApiKey, enabled = enabled)
        CloudProviderType.ANTHROPIC -> ProviderConfig(anthropicApiKey, enabled = enabled)
        CloudProviderType.GROQ -> ProviderConfig(groqApiKey, enabled = enabled)
        CloudProviderType.DEEPSEEK -> ProviderConfig(deepSeekApiKey, enabled = enabled)
        CloudProviderType.OPENROUTER -> ProviderConfig(openRouterApiKey, enabled = enabled)
        // A blank custom model name becomes an empty list, so callers see no model rather than "".
        CloudProviderType.CUSTOM -> ProviderConfig(
            customApiKey, customBaseUrl, listOf(customModelName).filter { it.isNotBlank() }, enabled,
        )
    }
}

fun CloudSettings.updateProviderConfig(provider: String, transform: (ProviderConfig) -> ProviderConfig): CloudSettings {
    val type = CloudProviderType.valueOf(provider)
    val c = transform(providerConfig(provider))
    // Enabled state is added or removed by the transformed flag alone, whatever happens to the
    // other fields.
    val next = copy(enabledProviders = if (c.enabled) enabledProviders + type.id else enabledProviders - type.id)
    return when (type) {
        // Only the first model is kept. An empty list leaves the old Gemini model in place: models
        // = [] keeps geminiModelName as it was.
        CloudProviderType.GEMINI -> next.copy(geminiApiKey = c.apiKey, geminiModelName = c.models.firstOrNull() ?: geminiModelName)
        CloudProviderType.OPENAI -> next.copy(openAiApiKey = c.apiKey)
        CloudProviderType.ANTHROPIC -> next.copy(anthropicApiKey = c.apiKey)
        CloudProviderType.GROQ -> next.copy(groqApiKey = c.apiKey)
        CloudProviderType.DEEPSEEK -> next.copy(deepSeekApiKey = c.apiKey)
        CloudProviderType.OPENROUTER -> next.copy(openRouterApiKey = c.apiKey)
        // An empty list stores "", which providerConfig reads back as an empty list.
        CloudProviderType.CUSTOM -> next.copy(
            customApiKey = c.apiKey, customBaseUrl = c.baseUrl, customModelName = c.models.firstOrNull().orEmpty(),
        )
    }
}

/** [transform] gets the provider with [id] (null when there is none); a null answer leaves the list as it is. */
fun CloudSettings.updateCustomProvider(id: String, transform: (CustomProvider?) -> CustomProvider?): CloudSettings {
    // If no provider has this id, map matches nothing, so even a non-null result is not added to
    // the list.
    val updated = transform(customProviders.firstOrNull { it.id == id }) ?: return this
    return copy(customProviders = customProviders.map { if (it.id == id) updated else it })
}

/**
 * Every entry with this id is removed; an unknown id leaves the list equal.
 */
fun CloudSettings.deleteCustomProvider(id: String): CloudSettings =
    copy(customProviders = customProviders.filterNot { it.id == id })

/**
 * Adding a model already present returns the provider unchanged, and a missing provider stays
 * null, which changes nothing.
 */
fun CloudSettings.addModelToCustomProvider(id: String, model: String): CloudSettings =
    updateCustomProvider(id) { p -> p?.let { if (model in it.models) it else it.copy(models = it.models + model) } }

fun CloudSettings.removeModelFromCustomProvider(id: String, model: String): CloudSettings =
    updateCustomProvider(id) { p -> p?.copy(models = p.models - model) }
