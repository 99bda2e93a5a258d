package com.veldafen.ai.data.local

/**
 * By default six built-in providers are enabled and none verified; customProviders starts empty.
 */
data class CloudSettings(
    val geminiApiKey: String = "",
    val geminiModelName: String = "gemini-3.6-flash",
    val openAiApiKey: String = "",
    val anthropicApiKey: String = "",
    val openRouterApiKey: String = "",
    val groqApiKey: String = "",
    val deepSeekApiKey: String = "",
    val customBaseUrl: String = "",
    val customApiKey: String = "",
    val customModelName: String = "",
    val customProviders: List<CustomCloudProvider> = emptyList(),
    val enabledProviders: Set<String> = setOf("gemini", "anthropic", "openrouter", "groq", "openai", "deepseek"),
    val verifiedProviders: Set<String> = emptySet(),
    /** The providers' model lists; a key check that fails clears its provider's (ApiKeyValidator). */
    val anthropicModels: List<String> = emptyList(),
    val latestOpenAiModels: List<String> = emptyList(),
    val groqModels: List<String> = emptyList(),
    val deepSeekModels: List<String> = emptyList(),
    val openRouterModels: List<String> = emptyList(),
    val googleModels: List<String> = emptyList(),
    /** The single-endpoint fields CloudSettingsFieldUpdater edits. */
    val endpoint: String = "",
    val model: String = "",
    val token: String = "",
    val region: String = "",
    val host: String = "",
    val apiKey: String = ""
) {
    /** The set built-in keys by provider id (the ids of the provider screen); blank keys left out. */
    val apiKeys: Map<String, String>
        get() = mapOf(
            "openai" to openAiApiKey, "anthropic" to anthropicApiKey, "google" to geminiApiKey,
            "groq" to groqApiKey, "deepseek" to deepSeekApiKey, "openrouter" to openRouterApiKey
        ).filterValues { it.isNotBlank() }
}
