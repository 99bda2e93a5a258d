/*
 * Turns a cloud connection test result into a localized message and hands it to onResult. kind
 * picks the string set: 0 uses the short success and "test failed" texts, any other value the
 * "connected" and "connection failed" texts. Successes format latencyMs, while failures pass their
 * message through toFriendlyErrorMessage first.
 */
package app.settings

import android.content.Context
import com.veldafen.ai.R

class CloudResultToastHandler(
    val onResult: (String) -> Unit,
    val context: Context,
    val kind: Int
) : Function1<CloudTestResult, Unit> {
    override fun invoke(result: CloudTestResult) {
        when (kind) {
            0 -> when (result) {
                is CloudTestSuccess -> onResult(context.getString(R.string.cloud_toast_conn_success_short, result.latencyMs))
                is CloudTestFailure -> onResult(context.getString(R.string.cloud_providers_toast_test_failed, toFriendlyErrorMessage(context, result.message)))
            }

            else -> when (result) {
                is CloudTestSuccess -> onResult(context.getString(R.string.cloud_providers_connected_latency, result.latencyMs))
                is CloudTestFailure -> onResult(context.getString(R.string.cloud_providers_toast_connection_failed, toFriendlyErrorMessage(context, result.message)))
            }
        }
    }
}
