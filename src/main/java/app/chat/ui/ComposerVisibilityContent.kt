/*
 * Builds the composable body for the composer's AnimatedVisibility block. It reads the mode,
 * diffusion model list, chat input and upload state holders, and derives the label, placeholder
 * and send-enabled flag from them. It wraps the callbacks in remembered action objects and passes
 * everything by position to ComposerBottomBanner. Many actions receive the same isRecording and
 * scopeHolder states, so they share and change one set of flags. The returned lambda is an
 * extension on AnimatedVisibilityScope and calls stringResource and remember, so it can only run
 * inside composition.
 */
package app.chat.ui

import actions.StateAction
import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import com.veldafen.ai.R
import com.veldafen.ai.ViewModelCallback
import com.veldafen.ai.domain.model.DiffusionModelPreset
import com.veldafen.ai.presentation.chat.ChatViewModel
import common.CallbackAction
import composer.ComposerBottomBanner
import kotlinx.coroutines.CoroutineScope

/**
 * Content shown inside the composer's AnimatedVisibility: derives the labels and
 * callbacks from the current state and renders the bottom composer bar.
 */
fun composerVisibilityContent(
    isBusy: Boolean,
    fallbackLabel: String,
    keyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager,
    viewModel: ChatViewModel,
    selectedModel: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    navigator: y.s_2,
    attachmentState: MutableState<Boolean>,
    availableModels: State<List<DiffusionModelPreset>>,
    selectedPreset: State<DiffusionModelPreset>,
    chatState: State<ChatInputState>,
    uiState: MutableState<ChatUiState>,
    context: Context,
    captureLauncher: b.k_2,
    documentLauncher: b.k_2,
    attachmentFlag: MutableState<Boolean>,
    fileLauncher: b.k_2,
    imageLauncher: b.k_2,
    showDropdown: MutableState<Boolean>,
    onRetry: () -> Unit,
    modeState: MutableState<ComposerMode>,
    isRecording: MutableState<Boolean>,
    composerState: MutableState<ComposerState>,
    hasPendingUpload: MutableState<Boolean>,
    isListening: MutableState<Boolean>,
    imagineOptionsVisible: MutableState<Boolean>,
    isMenuOpen: State<Boolean>,
    sliderValue: State<Float>,
    tokenCount: MutableState<Int>,
    draftState: MutableState<Boolean>,
    scopeHolder: MutableState<CoroutineScope>,
    limitState: MutableState<Boolean>,
): @Composable AnimatedVisibilityScope.() -> Unit = {
    val text = chatState.value.text
    val modelLabel = if (modeState.value == ComposerMode.Imagine) {
        // In Imagine mode, the chip shows the selected preset's name only when at least one
        // diffusion model exists; an empty list falls back to the no-model text.
        if (!availableModels.value.isEmpty()) {
            selectedPreset.value.name
        } else {
            stringResource(R.string.chat_no_model_chip)
        }
    } else if (!isBusy && uiState.value.requiresModelSelection) {
        // Outside Imagine mode, the no-model chip appears only when the composer is not busy and
        // the UI state asks for a model; with isBusy true, requiresModelSelection is ignored and
        // fallbackLabel is shown.
        stringResource(R.string.chat_no_model_chip)
    } else {
        fallbackLabel
    }
    // Imagine mode needs at least one diffusion model; chat mode needs a selected chat model.
    val canSend = !(
        if (modeState.value == ComposerMode.Imagine) {
            // This mirrors the branches of modelLabel, so sending is disabled exactly when the
            // no-model chip is shown; for example, Imagine mode with an empty model list gives
            // canSend false.
            availableModels.value.isEmpty()
        } else {
            // While busy this is false, so canSend stays true whatever requiresModelSelection
            // says.
            !isBusy && uiState.value.requiresModelSelection
        }
        )
    val attachMenuShown = isRecording.value
    val webSearchActive = modeState.value == ComposerMode.Ask && chatState.value.webSearchEnabled
    val attachedImage = chatState.value.attachedImage
    val attachedDocument = chatState.value.attachedDocument
    val placeholder = if (modeState.value == ComposerMode.Imagine) {
        // The placeholder follows the same branching as the label. Imagine mode with no models
        // shows the no-model hint, and Imagine mode with models asks the user to describe an
        // image.
        if (availableModels.value.isEmpty()) {
            stringResource(R.string.chat_composer_no_model_placeholder)
        } else {
            stringResource(R.string.chat_composer_describe_image)
        }
    } else if (!isBusy && uiState.value.requiresModelSelection) {
        stringResource(R.string.chat_composer_no_model_placeholder)
    } else {
        // Any non-Imagine mode reaches this text when a model is present or the composer is busy.
        stringResource(R.string.chat_composer_ask_anything)
    }
    val inputLocked = composerState.value.isUploading || hasPendingUpload.value
    val listening = isListening.value
    val processing = composerState.value.isProcessing
    val imagineMode = modeState.value == ComposerMode.Imagine
    val onImagineAction = if (modeState.value == ComposerMode.Imagine) {
        // This remember runs only while the mode is Imagine. When the branch leaves composition,
        // the stored action is dropped, the banner gets null, and returning to Imagine builds a
        // new instance.
        remember(keyboardController, focusManager) {
            KeyboardDismissAction(keyboardController, focusManager, isRecording, imagineOptionsVisible, 1)
        }
    } else {
        null
    }
    val menuOpen = isMenuOpen.value
    val level = sliderValue.value
    val activePlugin = uiState.value.activePlugin
    val onTextChange = remember(viewModel) { ViewModelCallback(viewModel, 3) }
    val onSend = remember(
        keyboardController, focusManager, selectedModel, coroutineScope, navigator, attachmentState,
        availableModels, selectedPreset, viewModel, chatState, isBusy, uiState, context,
    ) {
        // The action receives the state holders themselves rather than their current values, so it
        // can read fresh state when invoked. The remember keys above decide when a new instance
        // replaces the old one.
        SendMessageAction(
            keyboardController, focusManager, coroutineScope, viewModel, isBusy, context, selectedModel,
            navigator, modeState, attachmentState, tokenCount, availableModels, selectedPreset, draftState,
            chatState, uiState, scopeHolder,
        )
    }
    val onDraftAction = remember(keyboardController, focusManager) {
        // The action is rebuilt only when the keyboard controller or focus manager changes. It
        // writes through the same isRecording state that attachMenuShown reads.
        KeyboardDismissAction(keyboardController, focusManager, isRecording, draftState, 2)
    }
    val onAttachMenuAction = remember(keyboardController, focusManager) {
        StateAction(keyboardController, focusManager, isRecording, 6)
    }
    val onCapture = remember(this, captureLauncher, coroutineScope, context) {
        // Keying on this, the AnimatedVisibilityScope receiver, ties the capture action to the
        // current visibility scope, so a new scope gets a new action.
        CaptureAction(this, isRecording, captureLauncher, context, coroutineScope, scopeHolder)
    }
    val onPickDocument = remember(chatState, coroutineScope, context, this, documentLauncher) {
        DocumentPickerAction(context, this, isRecording, chatState, coroutineScope, scopeHolder, documentLauncher)
    }
    val onPickFile = remember(chatState, coroutineScope, context, this, attachmentFlag, fileLauncher) {
        // Unlike the document picker, this action also takes attachmentFlag and is rebuilt when
        // that state holder changes.
        FilePickerAction(context, this, isRecording, chatState, coroutineScope, scopeHolder, fileLauncher, attachmentFlag)
    }
    val onClearImage = remember(viewModel) { ChatImageAction(viewModel, 8) }
    val onClearDocument = remember(viewModel) { ChatImageAction(viewModel, 2) }
    val onPickImage = remember(viewModel, coroutineScope, context, imageLauncher) {
        // This call uses a different DocumentPickerAction constructor, taking the view model and
        // imageLauncher in place of chatState and documentLauncher.
        DocumentPickerAction(viewModel, context, imageLauncher, isRecording, coroutineScope, scopeHolder)
    }
    val onToggleDropdown = remember(viewModel, showDropdown) {
        // The action holds showDropdown, so it is recreated whenever a different dropdown state
        // holder is passed in.
        StateAction(viewModel, isRecording, showDropdown, 5)
    }
    val onCancel = remember(viewModel) { ChatImageAction(viewModel, 3) }
    val onStartListening = remember(viewModel) { ChatImageAction(viewModel, 4) }
    val onStopListening = remember(viewModel) { ChatImageAction(viewModel, 5) }
    val onToggleMenu = remember(viewModel) { ChatImageAction(viewModel, 6) }
    val onClearPlugin = remember(viewModel) { ChatImageAction(viewModel, 7) }
    val onRetryAction = remember(uiState, onRetry) { CallbackAction(onRetry, uiState, limitState, 1) }
    ComposerBottomBanner(
        text,
        onTextChange,
        onSend,
        modelLabel,
        onDraftAction,
        attachMenuShown,
        onAttachMenuAction,
        onCapture,
        onPickDocument,
        onPickFile,
        attachedImage,
        attachedDocument,
        onClearImage,
        onClearDocument,
        onPickImage,
        onToggleDropdown,
        placeholder,
        webSearchActive,
        inputLocked,
        listening,
        canSend,
        onCancel,
        processing,
        imagineMode,
        onImagineAction,
        menuOpen,
        level,
        onStartListening,
        onStopListening,
        onToggleMenu,
        activePlugin,
        onClearPlugin,
        onRetryAction,
        null,
    )
}
