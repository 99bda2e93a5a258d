/*
 * Renders one row of the chat list per call, reading a snapshot of the shared UI state to decide
 * whether the row is saved, is the newest message and is still streaming. The copy, regenerate,
 * save, image and upscale callbacks are built inside remember blocks, so each is rebuilt only when
 * its keys change. Image taps write to viewerTarget, and copy or save feedback goes through
 * transientMessage; both are state holders owned by the caller.
 */
package app.chat.ui

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.veldafen.ai.ChatInputCallbacks
import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.presentation.chat.ChatViewModel
import kotlinx.coroutines.CoroutineScope

/** One message row of the chat list: the message's bubble with its copy, retry, save, image and upscale actions. */
internal class ChatMessageItemContent(
    private val messages: List<ChatMessage>,
    private val autoScrollEnabled: MutableState<Boolean>,
    private val listState: LazyListState,
    private val scope: CoroutineScope,
    private val uiState: State<ChatConversationUiState>,
    private val clipboard: ClipboardManager,
    private val context: Context,
    private val viewModel: ChatViewModel,
    private val showStats: Boolean,
    private val bubbleColor: Color?,
    private val upscalingMessageIds: State<Set<String>>,
    private val upscaleStatusMap: State<Map<String, String>>,
    private val transientMessage: MutableState<String?>,
    private val viewerTarget: MutableState<ImageViewerTarget?>,
) {

    @Composable
    operator fun invoke(lazyColumnScope: LazyItemScope, index: Int) {
        // index must be within messages. The row comes from this list, while the last-row check
        // below uses the state's own list.
        val message = messages[index]
        val s = uiState.value
        val isSaved = message.id in s.savedMessageIds
        // If the state list is empty, lastOrNull gives null and no row counts as last. Otherwise
        // only the row whose id matches the final state message does.
        val isLast = message.id == s.messages.lastOrNull()?.id
        // Streaming shows only on the newest row. With isGenerating false and isThinking true, the
        // last row still streams, while earlier rows never do.
        val isGenerating = (s.isGenerating || s.isThinking) && isLast

        val isThinking = s.isThinking && isLast

        MessageBubble(
            message = message,
            isSaved = isSaved,
            onCopy = remember(
                clipboard, message, scope, context,
            ) { ChatActionHandler(clipboard, message, context, scope, transientMessage, 0) },
            onRegenerate = remember(viewModel) { ChatActionDispatcher(viewModel, 1) },
            onToggleSave = remember(viewModel, message, scope, context, isSaved) {
                // isSaved is a remember key, so the handler is rebuilt with the current saved flag
                // after each toggle.
                ChatActionHandler2(viewModel, message, context, isSaved, scope, transientMessage, 0)
            },
            // The first commit's last row also scrolls the list as it grows (app.ui.callbacks.DispatchLambda kind 1,
            // pending); ChatScreen's auto-scroll effects follow the streamed reply.
            modifier = Modifier,
            isStreaming = isGenerating,
            isThinking = isThinking,
            showStats = showStats,
            bubbleColor = bubbleColor,
            // MultiCaseLambda case 0 (pending) also titles an assistant's image with the user's prompt before it.
            onImageClick = remember(message, viewerTarget) {
                { path: String -> viewerTarget.value = ImageViewerTarget(message.id, path, message.content.ifBlank { null }) }
            },
            onUpscale = remember(viewModel) { ChatInputCallbacks(viewModel, 2) },
            isUpscaling = upscalingMessageIds.value.contains(message.id),
            upscaleLabel = upscaleStatusMap.value[message.id],
        )
    }
}
