package app.chat.ui

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.veldafen.ai.domain.model.DiffusionModelPreset
import com.veldafen.ai.presentation.chat.ChatViewModel

/**
 * Hides the keyboard, clears focus and selects the picked image preset.
 */
internal fun PresetPickHandler(
    keyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager,
    viewModel: ChatViewModel
): (DiffusionModelPreset) -> Unit = { preset ->
    keyboardController?.hide()
    focusManager.clearFocus()
    viewModel.selectImagePreset(preset)
}

/**
 * Hides the keyboard, clears focus and selects the model at the picked path.
 */
internal fun ModelPickHandler(
    keyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager,
    viewModel: ChatViewModel
): (String) -> Unit = { path ->
    keyboardController?.hide()
    focusManager.clearFocus()
    viewModel.selectModel(path)
}

/**
 * Hides the keyboard, clears focus and switches to the picked chat.
 */
internal fun ChatPickHandler(
    keyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager,
    viewModel: ChatViewModel
): (String) -> Unit = { id ->
    keyboardController?.hide()
    focusManager.clearFocus()
    viewModel.switchToChat(id)
}
