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
    val verifiedProviders: Set<String> = emptySet()
)
