package app.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import app.chat.ui.setTextAndNotify
import com.veldafen.ai.R
import com.veldafen.ai.data.local.PersonalityPreferences
import kotlinx.coroutines.CoroutineScope

/**
 * The save of [PersonalityScreen]: stores the trimmed system prompt, hands it to [onPromptSaved]
 * and shows a confirmation in [statusMessage] that clears itself.
 */
internal class SavePersonalityAction(
    private val preferences: PersonalityPreferences,
    private val onPromptSaved: (String) -> Unit,
    private val context: Context,
    private val onMessage: (String) -> Unit,
    private val promptInput: MutableState<String>,
    private val scope: CoroutineScope,
    private val statusMessage: MutableState<String?>
) : () -> Unit {

    override fun invoke() {
        // Only the trimmed text is stored and passed on, so a prompt of only spaces is saved as
        // empty.
        val value = promptInput.value.trim()
        preferences.updateSystemPrompt(value)
        onPromptSaved(value)
        val message = context.getString(R.string.personality_saved_toast)
        setTextAndNotify(scope, statusMessage, message)
        onMessage(message)
    }
}
