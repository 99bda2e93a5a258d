/*
 * Scrolls a chat list to its end when auto-scroll is on and messages exist. The kind value selects
 * one of two behaviours. Kind 0 jumps to the last item straight away. Any other kind waits until
 * generation is not running, then scrolls after a short pause.
 */
package app.chat.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.delay

class ChatPollingJob(
    private val listState: LazyListState,
    private val shouldAutoScroll: MutableState<Boolean>,
    private val uiState: State<ChatConversationUiState>,
    private val kind: Int,
) {
    suspend fun run() {
        when (kind) {
            0 -> {
                if (shouldAutoScroll.value && uiState.value.messages.isNotEmpty()) {
                    // totalItemsCount is a count, so the last index is one less. With 5 items the
                    // jump targets index 4, and an empty layout skips the scroll.
                    val lastIdx = listState.layoutInfo.totalItemsCount
                    // A large offset lands on the end of the last item.
                    if (lastIdx > 0) listState.scrollToItem(lastIdx - 1, 100000)
                }
            }
            else -> {
                // This branch acts only when generation has stopped, then waits 80 ms before
                // calling scrollToBottom.
                if (!uiState.value.isGenerating && shouldAutoScroll.value && uiState.value.messages.isNotEmpty()) {
                    delay(80L)
                    scrollToBottom(listState)
                }
            }
        }
    }
}
