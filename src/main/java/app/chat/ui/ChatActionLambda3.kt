/*
 * Three no-argument actions, each a class implementing () -> Unit so it can be passed as a click
 * handler. One takes a photo for the chat, one resets the account form to e-mail sign-in, and one
 * saves the personality prompt. Each reads and writes the Compose state objects it was built with.
 */
package app.chat.ui

import android.content.Context
import android.net.Uri

import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.core.content.FileProvider

import app.auth.AuthMethod
import app.auth.AuthMode

import com.veldafen.ai.R
import com.veldafen.ai.data.local.PersonalityPreferences
import com.veldafen.ai.presentation.settings.AccountViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import java.io.File

// Opens the camera with a fresh cache file as output, if the model accepts images
class ChatActionLambda3(
    private val context: Context,
    private val showAttachmentMenu: MutableState<Boolean>,
    private val uiState: State<ChatUiState2>,
    private val scope: CoroutineScope,
    private val toastMessage: MutableState<String?>,
    private val cameraLauncher: ActivityResultLauncher<Uri>,
    private val cameraUri: MutableState<Uri?>
) : () -> Unit {

    override fun invoke() {
        // The menu closes before the vision check, so it also closes when the model cannot take
        // images.
        showAttachmentMenu.value = false
        if (!uiState.value.supportsVision) {
            val message = context.getString(R.string.chat_model_no_vision)
            ChatHelpers.showTransientMessage(scope, toastMessage, message)
            return
        }
        try {
            // Captures go to a camera_images folder in the cache.
            val file = File(context.getCacheDir(), "camera_images")
            file.mkdirs()
            // Names carry the current milliseconds, e.g. capture_1000.jpg. A leftover file of that
            // name is replaced by an empty one.
            val file2 = File(file, "capture_" + System.currentTimeMillis() + ".jpg")
            if (file2.exists()) file2.delete()
            file2.createNewFile()
            // The authority must match a FileProvider declared for this package, or getUriForFile
            // throws and the catch runs.
            val uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file2)
            // Set before launch and reset to null on any failure below.
            cameraUri.value = uri
            cameraLauncher.launch(uri)
        } catch (e: Throwable) {
            cameraUri.value = null
            ChatHelpers.showTransientMessage(scope, toastMessage, context.getString(R.string.toast_camera_error))
        }
    }
}

// Clears the form and switches the account screen back to e-mail sign-in
class ResetToSignInAction(
    private val viewModel: AccountViewModel,
    private val authMode: MutableState<AuthMode>,
    private val emailInput: MutableState<String>,
    private val passwordInput: MutableState<String>,
    private val confirmPasswordInput: MutableState<String>,
    private val nameInput: MutableState<String>,
    private val authMethod: MutableState<AuthMethod>
) : () -> Unit {

    override fun invoke() {
        viewModel.clearErrorMessage()
        viewModel.resetSignUpState()
        authMode.value = AuthMode.SIGN_IN
        emailInput.value = ""
        passwordInput.value = ""
        confirmPasswordInput.value = ""
        nameInput.value = ""
        authMethod.value = AuthMethod.EMAIL
    }
}

// Stores the trimmed system prompt and shows a confirmation
class SavePersonalityAction(
    private val preferences: PersonalityPreferences,
    private val onPromptSaved: (String) -> Unit,
    private val context: Context,
    private val onMessage: (String) -> Unit,
    private val promptInput: MutableState<String>,
    private val scope: CoroutineScope,
    private val statusMessage: MutableState<String?>
) : () -> Unit {

    override fun invoke() {
        // "  Be brief " is stored as "Be brief". toString on the String changes nothing.
        val value = promptInput.value.trim().toString()
        preferences.updateSystemPrompt(value)
        onPromptSaved.invoke(value)
        val message = context.getString(R.string.personality_saved_toast)
        // The same message goes to statusMessage, which the launched clearMessageLater call is
        // given, and to onMessage.
        statusMessage.value = message
        scope.launch { clearMessageLater(message, statusMessage) }
        onMessage.invoke(message)
    }
}
