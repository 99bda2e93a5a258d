/*
 * Packages the chat screen's arguments as a (Composer, Int) callable that forwards them to
 * Dimension.chatScreen together with the composer.
 */
package app.chat.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.veldafen.ai.presentation.chat.ChatViewModel
import com.veldafen.ai.presentation.chat.VoiceConversationViewModel

class ChatScreenContent(
    val viewModel: ChatViewModel,
    val onSelectModels: () -> Unit,
    val onOpenSettings: () -> Unit,
    val voiceConversationViewModel: VoiceConversationViewModel,
    val modifier: Modifier,
    val changedFlags: Int,
    val defaultFlags: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, p2: Int) {
        // The lowest bit of the stored flags is set before they pass through
        // ComposeUpdater.updateChangedFlags. The p2 argument is not used.
        var iF = changedFlags or 1
        Dimension.chatScreen(viewModel, onSelectModels, onOpenSettings, voiceConversationViewModel, modifier, composer, ComposeUpdater.updateChangedFlags(iF), defaultFlags)
    }
}
