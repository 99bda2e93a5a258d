/*
 * Builds the chat transcript for a lazy list, as a function object that adds items to a
 * LazyListScope. It adds one row per conversation message, each drawn by ChatMessageItemContent
 * with the shared collaborators passed through. After the messages it can add up to three status
 * rows: typing dots, image generation progress and model loading progress. Each status row has a
 * fixed key, so each can appear at most once. Every State is read through `.value` at the time
 * invoke runs, so the rows reflect the state of that pass.
 */
package app.chat.ui

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppUiColors
import app.ui.components.LoadingSpinner
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.MessageRole
import com.veldafen.ai.presentation.chat.ChatViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Carries the screen's state handles, services and theme so the whole list builder can be passed
 * where a `LazyListScope` lambda is expected; most of these are forwarded untouched to each
 * message row.
 */
internal class ChatListContent(
    private val messagesState: State<ChatConversationUiState>,
    private val autoScrollEnabled: MutableState<Boolean>,
    private val lazyListState: LazyListState,
    private val scope: CoroutineScope,
    private val clipboardManager: ClipboardManager,
    private val context: Context,
    private val viewModel: ChatViewModel,
    private val generationStatsEnabled: Boolean,
    private val bubbleColor: Color?,
    private val upscalingMessageIds: State<Set<String>>,
    private val upscaleStatusMap: State<Map<String, String>>,
    private val transientMessage: MutableState<String?>,
    private val viewerTarget: MutableState<ImageViewerTarget?>,
    private val isImageGeneratingState: State<Boolean>,
    private val imageProgressState: State<String?>,
    private val isModelLoadingState: State<Boolean>,
    private val modelLoadingProgress: State<ChatTranscriptGateUiState>,
    private val colors: AppUiColors,
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        // The list is read once so that the count, the key lambda and the content-type lambda all
        // index the same snapshot.
        val messages = messagesState.value.messages
        // Keying by message id keeps each row's state with its message when others are inserted.
        // Using role as content type lets rows of the same role reuse compositions. With three
        // messages, indices 0 to 2 map to their ids.
        listScope.items(messages.size, { messages[it].id }, { messages[it].role }) { index ->
            ChatMessageItemContent(messages, autoScrollEnabled, lazyListState, scope, messagesState, clipboardManager, context,
                viewModel, generationStatsEnabled, bubbleColor, upscalingMessageIds, upscaleStatusMap, transientMessage, viewerTarget)(this, index)
        }

        // The typing dots show only during text generation, and never while an image is being
        // generated.
        if (!isImageGeneratingState.value && messagesState.value.isGenerating) {
            val lastMessage = messagesState.value.messages.lastOrNull()
            // If the last message is already an assistant reply, the dots are hidden. An empty
            // list gives a null role, which is not ASSISTANT, so generating with no messages still
            // shows the dots.
            if (lastMessage?.role != MessageRole.ASSISTANT) {
                listScope.item("typing_indicator", content = TypingIndicatorBlock)
            }
        }

        // The image row does not depend on isGenerating. It also suppresses the typing row above.
        // (The first commit's card is com.veldafen.ai.ComposeContentLambda case 1, pending: its status line stands here.)
        if (isImageGeneratingState.value) {
            // This row is added whenever image generation is on, whether or not text generation is
            // flagged.
            listScope.item("image_generating_indicator") {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    LoadingSpinner(size = 16.dp)
                    // The live progress text is shown when present; otherwise the fixed "creating
                    // image" string is used.
                    Text(imageProgressState.value ?: stringResource(R.string.chat_creating_image), color = colors.text2, fontSize = 14.sp)
                }
            }
        }

        // The model loading row is checked separately from the other flags, so it can appear with
        // them, and it is always added last.
        if (isModelLoadingState.value) {
            listScope.item("model_loading_indicator", content = modelLoadingItem(colors, modelLoadingProgress))
        }
    }
}

/** The typing row: the dots shown while a reply has not started. */
internal val TypingIndicatorBlock: @Composable LazyItemScope.() -> Unit = { TypingIndicator() }
