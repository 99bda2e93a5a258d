package app.engine.jobs

/**
 * Data class, so equality compares all three fields, including a null customProviderId.
 */
internal data class CloudModelTarget(
    val provider: String,
    val modelName: String,
    val customProviderId: String?,
)
