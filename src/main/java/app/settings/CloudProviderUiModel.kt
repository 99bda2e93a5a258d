package app.settings

/**
 * getApiKey may return null, and setApiKey accepts null.
 */
data class CloudProviderUiModel(
    val id: String,
    val name: String,
    val models: List<AiModel>,
    val getApiKeyUrl: String,
    val getApiKey: suspend () -> String?,
    val setApiKey: suspend (String?) -> Unit
)
