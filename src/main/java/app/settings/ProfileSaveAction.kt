/*
 * A callable that commits the edit-profile sheet. It copies the pending avatar choice and the
 * trimmed name fields into the live Compose states, writes them to SharedPreferences, then hides
 * the sheet and passes savedMessage to onSaved.
 */
package app.settings

import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** Persists display name / username edits. */
internal class ProfileSaveAction(
    private val preferences: SharedPreferences,
    private val onSaved: (message: String) -> Unit,
    private val savedMessage: String,
    private val customNameState: MutableState<String>,
    private val customUsernameState: MutableState<String>,
    private val avatarGradient: MutableIntState,
    private val avatarIndex: MutableIntState,
    private val userNameState: MutableState<String>,
    private val usernameState: MutableState<String>,
    private val showEditProfile: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val newName = customNameState.value.trim()
        val newUsername = customUsernameState.value.trim()
        // The avatar choice is saved even when both text fields are blank.
        avatarIndex.intValue = avatarGradient.intValue
        preferences.edit().putInt("avatar_gradient_index", avatarGradient.intValue).apply()
        // A blank entry leaves the stored value untouched rather than clearing it. A new display
        // name is written under two keys.
        if (newName.isNotBlank()) {
            userNameState.value = newName
            preferences.edit()
                .putString("custom_user_name", newName)
                .putString("user_name", newName)
                .apply()
        }
        if (newUsername.isNotBlank()) {
            usernameState.value = newUsername
            preferences.edit().putString("custom_username", newUsername).apply()
        }
        // The sheet is closed before the callback runs.
        showEditProfile.value = false
        onSaved(savedMessage)
    }
}
