/*
 * Turns a settings result into a user-facing message and hands it to the callback, with variant
 * choosing which pair of string resources is used. Only PingSuccess and ErrorState produce a
 * message; any other SettingOptions is ignored and the callback is not called.
 */
package app.settings

import android.content.Context
import com.veldafen.ai.R

internal class CloudProviderToastCallback(
    private val callback: (String) -> Unit,
    private val context: Context,
    private val provider: CloudProviderUiModel,
    private val variant: Int,
) : (SettingOptions) -> Unit {

    override fun invoke(res: SettingOptions) {
        // Variant 0 uses the test wording; every other value, including negatives, uses the
        // connected and connection-failed wording.
        when (variant) {
            0 -> {
                if (res is PingSuccess) {
                    // The format gets the provider name and then latency in milliseconds, so the
                    // resource placeholders must follow that order.
                    callback(context.getString(R.string.cloud_providers_toast_connected_success, provider.name, res.latencyMs))
                } else if (res is ErrorState) {
                    // The raw error message goes through toFriendlyErrorMessage before formatting.
                    callback(context.getString(R.string.cloud_providers_toast_test_failed, toFriendlyErrorMessage(context, res.message)))
                }
            }
            else -> {
                if (res is PingSuccess) {
                    callback(context.getString(R.string.cloud_toast_connected_success, provider.name, res.latencyMs))
                } else if (res is ErrorState) {
                    callback(context.getString(R.string.cloud_providers_toast_connection_failed, toFriendlyErrorMessage(context, res.message)))
                }
            }
        }
    }
}
