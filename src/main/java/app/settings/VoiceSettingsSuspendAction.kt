/*
 * Runs one voice-settings task in a coroutine, chosen by variant. Variants 0 and 1 collect a flow
 * into a VoiceSettingsCollector tagged with the same number; variants 2, 3 and any other call a
 * controller action and then refresh the installed packs.
 */
package app.settings

import com.veldafen.ai.presentation.settings.VoiceSettingsViewModel

internal class VoiceSettingsSuspendAction(
    private val model: VoiceSettingsViewModel,
    private val variant: Int,
) {

    suspend operator fun invoke() {
        when (variant) {
            0 -> {
                // collect does not return while the flow keeps emitting, so this call holds its
                // coroutine until it is cancelled or the flow completes.
                model.subscriptionRepository.currentTier.collect(VoiceSettingsCollector(model, 0))
            }
            1 -> {
                model.packManager.state.collect(VoiceSettingsCollector(model, 1))
            }
            2 -> {
                // The refresh follows the controller call so the list reflects its result.
                model.controller.cancelInstall()
                model.refreshInstalledPacks()
            }
            3 -> {
                model.controller.deletePack()
                model.refreshInstalledPacks()
            }
            else -> {
                model.controller.installPack()
                model.refreshInstalledPacks()
            }
        }
    }
}
