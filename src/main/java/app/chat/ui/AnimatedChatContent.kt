package app.chat.ui

import android.content.ClipboardManager
import android.content.Context
import android.net.Uri

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.veldafen.ai.domain.model.Plugin
import com.veldafen.ai.presentation.chat.ChatViewModel

import kotlinx.coroutines.CoroutineScope

/**
 * Renders one side of an animated switch, either the chat header or the message list, from state
 * holders handed in by the caller.
 */
class AnimatedChatContent(
    val profile: UserProfileData,
    val showHeader: Boolean,
    val title: String,
    val fontScale: Float,
    val isImagine: Boolean,
    val onSend: () -> Unit,
    val onStop: () -> Unit,
    val viewModel: ChatViewModel,
    val listState: LazyListState,
    val chatSettings: MutableState<ChatSettingsUiState>,
    val modelSettings: MutableState<ModelSettingsUiState>,
    val scope: CoroutineScope,
    val state: State<ChatUiState>,
    val promptState: State<String>,
    val clipboardManager: ClipboardManager,
    val context: Context,
    val isLoaded: Boolean,
    val voiceState: VoiceState,
    val attachmentsState: MutableState<List<Uri>>,
    val inputText: State<String>,
    val isModelLoaded: MutableState<Boolean>,
    val modelStatus: State<ModelStatus>,
    val preferences: ChatPreferences,
    val actionState: MutableState<ModelInfoAction>,
    val imagineResults: State<List<*>>,
    val headerState: MutableState<ChatHeaderUiState>,
    val editingMessageId: MutableState<String?>,
    val copiedMessageId: MutableState<String?>
) {
    // true shows the header content, false the message list
    @Composable
    operator fun invoke(contentScope: AnimatedContentScope, event: Boolean) {
        // The event flag picks the side: true shows the header, false the message list.
        if (event) {
            val mode = actionState.value
            val isPrivateMode = chatSettings.value.isPrivateMode
            val modelLoaded = isModelLoaded.value
            val statusText = modelStatus.value.statusText
            // In Imagine mode this is true only once there are Imagine results. Otherwise it is
            // true when isImagine is set or the models are not yet initialized.
            val hasPlugins = if (actionState.value == ModelInfoAction.Imagine) {
                !imagineResults.value.isEmpty()
            } else {
                isImagine || !headerState.value.isModelsInitialized
            }
            // Reads actionState when clicked, not when remembered, so a mode change needs no new
            // lambda. In Imagine mode the action is onStop.
            val onPrimaryAction = remember(onSend, onStop) {
                { if (actionState.value == ModelInfoAction.Imagine) onStop() else onSend() }
            }
            val plugin = headerState.value.activePlugin
            val onPluginSelect = remember(viewModel) {
                { selected: Plugin? -> viewModel.selectPlugin(selected) }
            }
            ChatContent(
                profile.firstName,
                mode,
                isPrivateMode,
                modelLoaded,
                statusText,
                showHeader,
                title,
                fontScale,
                hasPlugins,
                onPrimaryAction,
                plugin,
                onPluginSelect,
                Modifier.fillMaxSize()
            )
        } else {
            // The keys are the state holders, not their values. The list content is rebuilt only
            // when a holder or another dependency is replaced, not on every value change.
            val content = remember(
                chatSettings, modelSettings, listState, scope, state, promptState, clipboardManager, context,
                viewModel, isLoaded, voiceState, attachmentsState, inputText, isModelLoaded, modelStatus, preferences
            ) {
                ChatMessageListContent(
                    chatSettings, modelSettings, listState, scope, clipboardManager, context, viewModel, isLoaded,
                    voiceState, state, promptState, editingMessageId, copiedMessageId, attachmentsState, inputText,
                    isModelLoaded, modelStatus, preferences
                )
            }
            // Uses the caller's listState, so scroll position survives recomposition of this
            // branch.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(start = 14.dp, top = 12.dp, end = 14.dp, bottom = 14.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                content = content
            )
        }
    }
}
