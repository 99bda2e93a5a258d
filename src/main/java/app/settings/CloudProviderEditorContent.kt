/*
 * Wraps one ProviderCard call as a two-argument function value: the constructor captures the
 * provider, its settings state, the change callbacks and the field lambdas, and each invoke
 * forwards them with the caller's composer.
 */
package app.settings

import com.veldafen.ai.data.local.CustomCloudProvider

/** Trampoline implementation of [Function2]. */
class CloudProviderEditorContent(
    private val provider: CustomCloudProvider,
    private val enabled: Boolean,
    private val id: Long?,
    private val state: SettingOptions,
    private val onNameChange: (String) -> Unit,
    private val onBaseUrlChange: (String) -> Unit,
    private val onApiKeyChange: (String) -> Unit,
    private val nameField: () -> Unit,
    private val baseUrlField: () -> Unit,
    private val apiKeyField: () -> Unit,
    flags: Int,
) : Function2<m0.l_2, Int, Unit> {
    override fun invoke(composer: m0.l_2, changed: Int) {
        // The incoming changed value is not read, so the forwarded flags always come from S(1).
        val updatedFlags = m0.q_2.S(1)
        ProviderCard(
            provider, enabled, id, state,
            onNameChange, onBaseUrlChange, onApiKeyChange,
            nameField, baseUrlField, apiKeyField, composer, updatedFlags
        )
    }
}
