/*
 * Immutable billing details for the settings screen; only the public constructor can build it, and
 * it takes the same five values in a different order.
 */
package app.settings

data class BillingExtraState private constructor(
    val loading: Boolean,
    val error: String?,
    val portalUrl: String?,
    val nextBilling: String?,
    val isAnnualActive: Boolean
) {
    constructor(
        error: String?,
        portalUrl: String?,
        nextBilling: String?,
        loading: Boolean,
        isAnnualActive: Boolean
    ) : this(loading, error, portalUrl, nextBilling, isAnnualActive)
}
