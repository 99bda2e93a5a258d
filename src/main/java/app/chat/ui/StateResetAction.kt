/*
 * Runs one fixed update on a shared MutableState chosen by an integer id. Updates include
 * resetting flags to false, clearing to null or an empty string, toggling a Boolean, and setting a
 * models page or settings section; two ids instead read the current value back.
 */
package app.chat.ui

import androidx.compose.runtime.MutableState
import app.ui.models.ModelsPage
import app.ui.models.SettingsSection
import app.ui.models.setFlag

// Groups many small state-updating callbacks; `id` selects which update runs on the shared state.
class StateResetAction(
    private val state: MutableState<Any?>,
    private val id: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        when (id) {
            0 -> state.value = false
            1 -> state.value = null
            // Ids 2 and 4 hand the whole state object to setFlag rather than assigning its value
            // directly.
            2 -> setFlag(state, false)
            3 -> state.value = false
            4 -> setFlag(state, false)
            5 -> state.value = false
            6 -> state.value = false
            7 -> state.value = false
            8 -> state.value = false
            // The toggle requires the current value to be a Boolean; the cast throws for any other
            // value, including null.
            9 -> state.value = !(state.value as Boolean)
            10 -> state.value = ""
            11 -> state.value = true
            12 -> state.value = null
            13 -> state.value = false
            // Ids 14 and 15 return the value cast to List or Boolean and change nothing, and each
            // cast throws if the value has another type or is null.
            14 -> return state.value as List<*>
            15 -> return state.value as Boolean
            16 -> state.value = ModelsPage.Library
            17 -> state.value = SettingsSection.Subscription
            18 -> state.value = SettingsSection.Home
            19 -> state.value = SettingsSection.Home
            20 -> state.value = SettingsSection.Home
            21 -> state.value = SettingsSection.Subscription
            22 -> state.value = SettingsSection.Home
            23 -> state.value = SettingsSection.Subscription
            24 -> state.value = SettingsSection.Home
            25 -> state.value = SettingsSection.Home
            26 -> state.value = SettingsSection.Home
            27 -> state.value = SettingsSection.Home
            // Any id outside 0..28, including negatives, falls through to SettingsSection.Account.
            28 -> state.value = SettingsSection.Home
            else -> state.value = SettingsSection.Account
        }
        // Every id that writes to the state returns Unit, so callers can only get a meaningful
        // result from ids 14 and 15.
        return Unit
    }
}
