package app.chat.ui

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.ui.callbacks.DispatchLambda
import com.veldafen.ai.ChatInputCallbacks
import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.presentation.chat.ChatViewModel

private class ChatMessageItemContent(
    private val messages: List<ChatMessage>,
    private val selectionState: m0.a1_2<Boolean>,
    private val scrollState: y.s_2,
    private val actions: dc.e0_2,
    private val uiState: m0.a1_2<ChatConversationUiState>,
    private val clipboard: ClipboardManager,
    private val context: Context,
    private val viewModel: ChatViewModel,
    private val isSelectionEnabled: Boolean,
    private val fontSettings: e1.y_2,
    private val savedMessageIds: m0.x2_2<Set<String>>,
    private val messageTitles: m0.x2_2<Map<String, String>>,
    private val pendingAction: m0.a1_2<Any?>,
    private val shareState: m0.a1_2<Any?>,
) {

    @Composable
    operator fun invoke(lazyColumnScope: LazyItemScope, index: Int) {
        // index must lie within messages, or this throws.
        val message = messages[index]
        val s = uiState.value
        val isSaved = message.id in s.savedMessageIds
        // Last is judged by id against the state's message list, not the list indexed above.
        val isLast = message.id == s.messages.lastOrNull()?.id
        // Generating or thinking indicators appear only on the last message.
        val isGenerating = (s.isGenerating || s.isThinking) && isLast

        // Keyed on the id so a reused slot showing another message starts again from 0.
        val itemHeight = remember(message.id) {
            mutableIntStateOf(0)
        }

        // Only the last message gets the extra modifier; every other item uses plain Modifier.
        val clickModifier = if (isLast) {
            r1.z0_2.i(Modifier, remember(
                itemHeight, selectionState, scrollState, actions, uiState,
            ) {
                DispatchLambda(scrollState, actions, itemHeight, selectionState, uiState, 1)
            })
        } else {
            Modifier
        }
        val isThinking = s.isThinking && isLast

        MessageBubble(
            message = message,
            isSaved = isSaved,
            onCopy = remember(
                clipboard, message, actions, context,
            ) { ChatActionHandler(clipboard, message, context, actions, pendingAction, 0) },
            onShare = remember(viewModel) { ChatActionDispatcher(viewModel, 1) },
            onDelete = remember(viewModel, message, actions, context, isSaved) {
                ChatActionHandler2(viewModel, message, context, isSaved, actions, pendingAction, 0)
            },
            modifier = clickModifier,
            isGenerating = isGenerating,
            isThinking = isThinking,
            isSelectionEnabled = isSelectionEnabled,
            fontSettings = fontSettings,
            onEdit = remember(message, uiState, context) {
                MultiCaseLambda(message, uiState, context, shareState)
            },
            onEditAgain = remember(viewModel) { ChatInputCallbacks(viewModel, 2) },
            savedTitle = savedMessageIds.value.contains(message.id),
            title = messageTitles.value[message.id],
        )
    }
}
