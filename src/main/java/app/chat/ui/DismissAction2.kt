package app.chat.ui

import androidx.compose.runtime.MutableState
import app.chat.session.ChatSession
import app.ui.dismiss.Dismissible

// Dismisses, clears the session and lowers the first flag; kind 0 toggles the second flag, other kinds raise it
class DismissAction2(
    private val dismissListener: Dismissible?,
    private val session: ChatSession,
    private val dismissLe: MutableState<Boolean>,
    private val deleteLe: MutableState<Boolean>,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        dismissListener?.dismiss()
        // The listener is dismissed and the session cleared before either flag changes.
        ChatSession.clear(session)
        dismissLe.value = false
        when (kind) {
            // Kind 0 flips the flag, so repeated calls alternate.
            0 -> deleteLe.value = !deleteLe.value
            else -> deleteLe.value = true
        }
    }
}
