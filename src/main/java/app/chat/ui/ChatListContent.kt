package app.chat.ui

import android.content.ClipboardManager
import android.content.Context
import app.theme.AppUiColors
import com.veldafen.ai.ComposeContentLambda
import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.domain.model.MessageRole
import com.veldafen.ai.presentation.chat.ChatViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Fills the chat list with one entry per message, then with up to three status rows after the
 * messages. Each status check is independent, so several rows can show at once.
 */
internal class ChatListContent(
    private val messagesState: m0.a1_2<ChatConversationUiState>,
    private val contentState: m0.a1_2<ChatUiState>,
    private val lazyListState: y.s_2,
    private val scope: CoroutineScope,
    private val clipboardManager: ClipboardManager,
    private val context: Context,
    private val viewModel: ChatViewModel,
    private val generationStatsEnabled: Boolean,
    private val lazyListHelper: e1.y_2,
    private val selectedMessageState: m0.x2_2<ChatMessage?>,
    private val expandedState: m0.x2_2<String?>,
    private val streamingState: m0.a1_2<String?>,
    private val promptState: m0.a1_2<String?>,
    private val isImageGeneratingState: m0.a1_2<Boolean>,
    private val imageProgressState: m0.x2_2<String?>,
    private val isModelLoadingState: m0.a1_2<Boolean>,
    private val modelLoadingProgress: m0.x2_2<String?>,
    private val modelLoadingInfo: AppUiColors,
) : (y.e_2) -> Unit {
    override fun invoke(listScope: y.e_2) {
        // The id and role lambdas index into this one captured list, so they stay consistent with
        // the size passed.
        val messages = messagesState.value.messages
        listScope.U(
            messages.size,
            { messages[it].id },
            { messages[it].role },
            u0.a_2(true, -632812321, ChatMessageItemContent(messages,contentState,lazyListState,scope,messagesState,clipboardManager,context,viewModel,generationStatsEnabled,lazyListHelper,selectedMessageState,expandedState,streamingState,promptState))
        )

        // The typing row shows only during text generation and only until the last message is from
        // the assistant. An empty list also shows it, because lastOrNull gives null.
        if (!isImageGeneratingState.value && messagesState.value.isGenerating) {
            val lastMessage = messagesState.value.messages.lastOrNull()
            if (lastMessage?.role != MessageRole.ASSISTANT) {
                y.e_2.T(
                    listScope,
                    "typing_indicator",
                    TypingIndicatorBlock
                )
            }
        }
        
        // The image row does not depend on isGenerating. It also suppresses the typing row above.
        if (isImageGeneratingState.value) {
            y.e_2.T(
                listScope,
                "image_generating_indicator",
                u0.a_2(true, 1787383278, ComposeContentLambda(1, imageProgressState))
            )
        }

        if (isModelLoadingState.value) {
            y.e_2.T(
                listScope,
                "model_loading_indicator",
                u0.a_2(true, -1851254323, SlotContent(modelLoadingProgress, modelLoadingInfo))
            )
        }
    }
}
