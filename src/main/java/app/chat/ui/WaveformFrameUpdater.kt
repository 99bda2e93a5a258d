package app.chat.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.veldafen.ai.R
import com.veldafen.ai.presentation.chat.ChatViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Exports the generated image at the given path and shows a "saved" message.
 */
internal fun WaveformFrameUpdater(
    context: Context,
    viewModel: ChatViewModel,
    scope: CoroutineScope,
    toastMessage: MutableState<String?>
): (String) -> Unit = { path ->
    viewModel.exportGeneratedImage(path)
    setTextAndNotify(scope, toastMessage, context.getString(R.string.toast_saved_to_photos))
}
