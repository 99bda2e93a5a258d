package app.chat.ui

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import app.theme.AppUiColors
import com.veldafen.ai.domain.model.DiffusionModelPreset
import com.veldafen.ai.presentation.chat.ChatViewModel

import kotlinx.coroutines.CoroutineScope

/**
 * Renders one side of an animated switch, either the chat header or the message list, from state
 * holders handed in by the caller.
 */
class AnimatedChatContent(
    val profile: DrawerHeader,
    val showHeader: Boolean,
    val title: String,
    val fontScale: Float,
    val isImagine: Boolean,
    val onSend: (() -> Unit)?,
    val onStop: () -> Unit,
    val viewModel: ChatViewModel,
    val listState: LazyListState,
    val chatSettings: ChatConversationUiState,
    val modelSettings: MutableState<Boolean>,
    val scope: CoroutineScope,
    val state: Set<String>,
    val promptState: Map<String, String>,
    val clipboardManager: ClipboardManager,
    val context: Context,
    val isLoaded: Boolean,
    val voiceState: Color?,
    val attachmentsState: Boolean,
    val inputText: String?,
    val isModelLoaded: Boolean,
    val modelStatus: ChatTranscriptGateUiState,
    val preferences: AppUiColors,
    val actionState: MutableState<ChatMode>,
    val imagineResults: List<DiffusionModelPreset>,
    val headerState: ChatHeaderUiState,
    val editingMessageId: MutableState<String?>,
    val copiedMessageId: MutableState<ImageViewerTarget?>
) {
    // true shows the header content, false the message list
    @Composable
    operator fun invoke(contentScope: AnimatedContentScope, event: Boolean) {
        // The event flag picks the side: true shows the header, false the message list.
        if (event) {
            val mode = actionState.value
            val isPrivateMode = chatSettings.isPrivateMode
            val modelLoaded = isModelLoaded
            val statusText = modelStatus.loadingModelName
            // In Imagine mode this is true only once there are Imagine results. Otherwise it is
            // true when isImagine is set or the models are not yet initialized.
            val hasPlugins = if (actionState.value == ChatMode.Imagine) {
                !imagineResults.isEmpty()
            } else {
                isImagine || !headerState.isModelsInitialized
            }
            // Reads actionState when clicked, not when remembered, so a mode change needs no new
            // lambda. In Imagine mode the action opens the image models, else the settings.
            val onPrimaryAction: () -> Unit = remember(onSend, onStop) {
                { if (actionState.value == ChatMode.Imagine) onSend?.invoke() else onStop() }
            }
            val plugin = headerState.activePlugin
            ChatContent(
                profile.title,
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
                viewModel::onInputChanged,
                Modifier.fillMaxSize()
            )
        } else {
            val conversation = rememberUpdatedState(chatSettings)
            val upscaling = rememberUpdatedState(state)
            val upscaleStatus = rememberUpdatedState(promptState)
            val generatingImage = rememberUpdatedState(attachmentsState)
            val imageStatus = rememberUpdatedState(inputText)
            val modelLoading = rememberUpdatedState(isModelLoaded)
            val loadingModel = rememberUpdatedState(modelStatus)
            // The keys are the state holders, not their values. The list content is rebuilt only
            // when a holder or another dependency is replaced, not on every value change.
            val content = remember(
                conversation, modelSettings, listState, scope, upscaling, upscaleStatus, clipboardManager, context,
                viewModel, isLoaded, voiceState, generatingImage, imageStatus, modelLoading, loadingModel, preferences
            ) {
                ChatListContent(
                    conversation, modelSettings, listState, scope, clipboardManager, context, viewModel, isLoaded,
                    voiceState, upscaling, upscaleStatus, editingMessageId, copiedMessageId, generatingImage, imageStatus,
                    modelLoading, loadingModel, preferences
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
