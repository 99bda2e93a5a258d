/*
 * Clears a Boolean state and then passes the store's picker MIME types to launcher.a. If that call
 * throws, it shows an error string through MessageHelper instead.
 */
package app.chat.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.veldafen.ai.R
import com.veldafen.ai.data.local.DocumentAttachmentStore
import kotlinx.coroutines.CoroutineScope

class DocumentPickerAction(
    private val state: MutableState<Boolean>,
    private val launcher: b.k_2,
    private val context: Context,
    private val scope: CoroutineScope,
    private val messageState: MutableState<Any?>,
) : () -> Unit {
    override fun invoke() {
        // The flag is cleared before the call, so it ends up false whether or not the call
        // succeeds.
        state.value = false
        // runCatching turns any exception from the call into an error message rather than letting
        // it escape invoke.
        val result = runCatching { launcher.a(DocumentAttachmentStore.PICKER_MIME_TYPES) }
        if (result.exceptionOrNull() != null) {
            val string = context.getString(R.string.toast_doc_picker_error)
            MessageHelper.showMessage(scope, messageState, string)
        }
    }
}
