/*
 * Zero-argument callback that calls delete on the voice settings view model when action is 0 and
 * cancelInstall for any other value.
 */
package app.settings

import com.veldafen.ai.presentation.settings.VoiceSettingsViewModel

internal class VoiceSettingsAction(
    private val viewModel: VoiceSettingsViewModel,
    private val action: Int
) : () -> Unit {
    override fun invoke() {
        when (action) {
            0 -> viewModel.delete()
            else -> viewModel.cancelInstall()
        }
    }
}
