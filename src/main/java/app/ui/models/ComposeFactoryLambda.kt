/*
 * Turns an integer kind into a no-argument callback that, when run, writes one fixed value into a
 * captured Compose MutableState. Kinds 0 to 12 write a SettingsSection and kind 13 writes a
 * ModelsPage. Most of the rest write false, true or null, and any kind outside 0 to 28 writes
 * false.
 */
package app.ui.models

import androidx.compose.runtime.MutableState

// Each kind writes a fixed value into the captured state.
class ComposeFactoryLambda(
    private val state: MutableState<Any?>,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        // Kind 0 and kind 12 both write SettingsSection.Home, so two different callbacks lead to
        // the same section.
        when (kind) {
            0 -> state.value = SettingsSection.Home
            1 -> state.value = SettingsSection.Models
            2 -> state.value = SettingsSection.Cloud
            3 -> state.value = SettingsSection.Voice
            4 -> state.value = SettingsSection.Plugins
            5 -> state.value = SettingsSection.Device
            6 -> state.value = SettingsSection.Appearance
            7 -> state.value = SettingsSection.Security
            8 -> state.value = SettingsSection.DataControls
            9 -> state.value = SettingsSection.Account
            10 -> state.value = SettingsSection.Subscription
            11 -> state.value = SettingsSection.Personality
            12 -> state.value = SettingsSection.Home
            13 -> state.value = ModelsPage.HuggingFace
            14 -> state.value = false
            // Kind 15 is the only case that does not assign directly; it hands the state and true
            // to setFlag.
            15 -> setFlag(state, true)
            16 -> state.value = null
            17 -> state.value = null
            18 -> state.value = null
            19 -> state.value = null
            20 -> state.value = true
            21 -> state.value = null
            22 -> state.value = false
            23 -> state.value = false
            24 -> state.value = null
            25 -> state.value = null
            26 -> state.value = null
            27 -> state.value = null
            28 -> state.value = false
            else -> state.value = false
        }
    }
}
