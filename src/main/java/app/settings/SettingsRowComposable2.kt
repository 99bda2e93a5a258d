/*
 * Forwards every parameter, unchanged and in the same order, to ProviderSetupCard, adding no
 * layout or state of its own.
 */
package app.settings

import androidx.compose.runtime.Composable

@Composable
fun SettingsRowComposable2(
    state: CloudTestResult,
    title: String,
    checked: Boolean,
    enabled: Boolean,
    sizeLimit: Long?,
    options: SettingOptions,
    onChange: (String) -> Unit,
    onAction: () -> Unit,
    onSave: () -> Unit,
    onDismiss: () -> Unit
) {
    ProviderSetupCard(
        state,
        title,
        checked,
        enabled,
        sizeLimit,
        options,
        onChange,
        onAction,
        onSave,
        onDismiss
    )
}
