package app.chat.ui

import com.veldafen.ai.presentation.chat.ChatViewModel

/** Sets the pinned flag of a chat, then triggers an automatic sync. */
internal suspend fun setChatPinned(vm: ChatViewModel, id: String, pinned: Boolean) {
    vm.chatHistory.setPinned(id, pinned)
    // Runs only after setPinned returns, so the sync follows the update.
    vm.autoSync()
}
