/*
 * Runs one of three provider actions chosen by the action code and reports every outcome through
 * onResult as a localized string. Testing and connecting hand the view model a
 * CloudResultToastHandler, which receives the test outcome. Deleting and disconnecting report
 * straight after the view model call returns.
 */
package app.settings

import android.content.Context
import com.veldafen.ai.R
import com.veldafen.ai.data.local.CustomCloudProvider
import com.veldafen.ai.presentation.settings.CloudProvidersViewModel

// action 0 tests the provider, 1 deletes it, any other value connects or disconnects it.
class CloudProviderActionLambda(
    private val viewModel: CloudProvidersViewModel,
    private val provider: CustomCloudProvider,
    private val context: Context,
    private val onResult: (String) -> Unit,
    private val action: Int,
) : () -> Unit {
    override fun invoke() {
        when (action) {
            0 -> {
                // A blank base URL stops here before any view model call, so the user only sees
                // the hint to enter a URL.
                if (provider.baseUrl.isBlank()) {
                    onResult(context.getString(R.string.cloud_providers_toast_enter_base_url))
                } else {
                    viewModel.testCustomProvider(provider.id, CloudResultToastHandler(onResult, context, 0))
                }
            }
            1 -> {
                viewModel.deleteCustomProvider(provider.id)
                onResult(context.getString(R.string.cloud_providers_toast_provider_deleted))
            }
            else -> {
                // The order of checks matters: a verified provider with a blank URL skips this
                // branch and is disconnected below, and only unverified blank ones get the hint.
                if (provider.baseUrl.isBlank() && !provider.isVerified) {
                    onResult(context.getString(R.string.cloud_providers_toast_enter_base_url))
                } else if (provider.isVerified) {
                    viewModel.updateCustomProvider(provider.id, CloudSettingsMappers.providerDeselector as (CustomCloudProvider) -> CustomCloudProvider)
                    onResult(context.getString(R.string.cloud_toast_disconnected))
                } else {
                    // An unverified provider that has a URL is tested rather than connected
                    // directly, and the handler gets a different mode than the plain test in
                    // action 0.
                    viewModel.testCustomProvider(provider.id, CloudResultToastHandler(onResult, context, 1))
                }
            }
        }
    }
}
