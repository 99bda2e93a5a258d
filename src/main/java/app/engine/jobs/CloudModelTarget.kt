/*
 * Identifies a cloud model by provider, model name and optional custom provider id.
 */
package app.engine.jobs

data class CloudModelTarget(
    val provider: String,
    val modelName: String,
    val customProviderId: String?,
)
