/*
 * Builds the callback for a microphone-permission result. If permission was granted it starts
 * dictation in the view model; otherwise it posts the localized mic-required text into the shared
 * toast state through setTextAndNotify.
 */
package app.chat.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.veldafen.ai.R
import com.veldafen.ai.presentation.chat.ChatViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Starts dictation when the microphone permission was granted, otherwise shows a message.
 */
internal fun ImageActionHandler(
    context: Context,
    scope: CoroutineScope,
    viewModel: ChatViewModel,
    toastMessage: MutableState<String?>
): (Boolean) -> Unit = { granted ->
    if (granted) {
        viewModel.startDictation()
    } else {
        setTextAndNotify(scope, toastMessage, context.getString(R.string.toast_permission_mic_required))
    }
}
