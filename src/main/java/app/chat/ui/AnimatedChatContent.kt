/*
 * Renders one side of an animated chat area. When there is nothing to show, it draws the header
 * content through ChatContent; otherwise it builds a LazyColumn whose items come from
 * ChatListContent. All inputs arrive through the constructor, and the caller invokes the instance
 * like a function from an AnimatedContent scope, passing the isEmpty flag. Mutable states such as
 * chatMode, autoScrollEnabled, transientMessage and viewerTarget are the caller's own holders, so
 * changes made through them reach the caller's UI.
 */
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
 * Holds every input either side needs. The MutableState fields are shared holders, not copies, so
 * the caller sees any change made through them.
 */
class AnimatedChatContent(
    val profile: DrawerHeader,
    val isDownloading: Boolean,
    val downloadingModelName: String,
    val downloadProgress: Float,
    val hasModels: Boolean,
    val onManageImageModels: (() -> Unit)?,
    val onNavigateToSettings: () -> Unit,
    val viewModel: ChatViewModel,
    val listState: LazyListState,
    val conversationState: ChatConversationUiState,
    val autoScrollEnabled: MutableState<Boolean>,
    val scope: CoroutineScope,
    val upscalingMessageIds: Set<String>,
    val upscaleStatusMap: Map<String, String>,
    val clipboardManager: ClipboardManager,
    val context: Context,
    val generationStatsEnabled: Boolean,
    val bubbleColor: Color?,
    val isGeneratingImage: Boolean,
    val imageGenStatus: String?,
    val isModelLoading: Boolean,
    val modelStatus: ChatTranscriptGateUiState,
    val colors: AppUiColors,
    val chatMode: MutableState<ChatMode>,
    val downloadedImagePresets: List<DiffusionModelPreset>,
    val headerState: ChatHeaderUiState,
    val transientMessage: MutableState<String?>,
    val viewerTarget: MutableState<ImageViewerTarget?>
) {
    // true shows the header content, false the message list
    @Composable
    operator fun invoke(contentScope: AnimatedContentScope, isEmpty: Boolean) {
        // The isEmpty flag picks the side: true shows the header, false the message list.
        if (isEmpty) {
            // Reading chatMode.value during composition makes this side recompose whenever the
            // mode changes.
            val mode = chatMode.value
            val isPrivateMode = conversationState.isPrivateMode
            val statusText = modelStatus.loadingModelName
            // In Imagine mode this is true only once there are Imagine results. Otherwise it is
            // true when hasModels is set or the models are not yet initialized.
            val isModelLoadedOrCloud = if (chatMode.value == ChatMode.Imagine) {
                !downloadedImagePresets.isEmpty()
            } else {
                // Example: with hasModels false and isModelsInitialized false, this yields true,
                // and it stays true until initialization finishes.
                hasModels || !headerState.isModelsInitialized
            }
            // Reads chatMode when clicked, not when remembered, so a mode change needs no new
            // lambda. In Imagine mode the action opens the image models, else the settings.
            val onPrimaryAction: () -> Unit = remember(onManageImageModels, onNavigateToSettings) {
                { if (chatMode.value == ChatMode.Imagine) onManageImageModels?.invoke() else onNavigateToSettings() }
            }
            val plugin = headerState.activePlugin
            // The arguments are positional, so their order must match ChatContent's parameters.
            // Swapping two adjacent Booleans such as isPrivateMode and isModelLoading would still
            // compile.
            ChatContent(
                profile.title,
                mode,
                isPrivateMode,
                isModelLoading,
                statusText,
                isDownloading,
                downloadingModelName,
                downloadProgress,
                isModelLoadedOrCloud,
                onPrimaryAction,
                plugin,
                viewModel::onInputChanged,
                Modifier.fillMaxSize()
            )
        } else {
            // Each value is wrapped in a State object that stays the same across recompositions
            // while its value tracks the newest argument. This lets the remembered builder below
            // read current data without being rebuilt.
            val conversation = rememberUpdatedState(conversationState)
            val upscaling = rememberUpdatedState(upscalingMessageIds)
            val upscaleStatus = rememberUpdatedState(upscaleStatusMap)
            val generatingImage = rememberUpdatedState(isGeneratingImage)
            val imageStatus = rememberUpdatedState(imageGenStatus)
            val modelLoading = rememberUpdatedState(isModelLoading)
            val loadingModel = rememberUpdatedState(modelStatus)
            // The State holders used as keys never change identity, so the builder is recreated
            // only when a plain key such as scope, bubbleColor, colors or generationStatsEnabled
            // changes.
            val content = remember(
                conversation, autoScrollEnabled, listState, scope, upscaling, upscaleStatus, clipboardManager, context,
                viewModel, generationStatsEnabled, bubbleColor, generatingImage, imageStatus, modelLoading, loadingModel, colors
            ) {
                ChatListContent(
                    conversation, autoScrollEnabled, listState, scope, clipboardManager, context, viewModel, generationStatsEnabled,
                    bubbleColor, upscaling, upscaleStatus, transientMessage, viewerTarget, generatingImage, imageStatus,
                    modelLoading, loadingModel, colors
                )
            }
            // Passing the remembered builder as content keeps the same item lambda between
            // recompositions. The list and the builder share the same listState.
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
