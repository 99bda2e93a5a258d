package app.settings

/**
 * A built-in provider card: [id] is the key into apiKeys and verifiedProviders, [models] the model
 * names shown as chips, [apiKeyUrl] the page the get-key button opens.
 */
data class CloudProviderUiModel(
    val id: String,
    val name: String,
    val models: List<String>,
    val apiKeyUrl: String,
)
