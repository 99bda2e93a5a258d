/*
 * Maps each kind code to one ChatViewModel action: 0 through 7 call fixed methods, 7 clears the
 * plugin selection with null, and any other value removes the pending image.
 */
package app.chat.ui

import com.veldafen.ai.presentation.chat.ChatViewModel

class ChatActionDispatcher(private val viewModel: ChatViewModel, private val kind: Int) : Function0<Unit> { override fun invoke() { when (kind) { 0 -> viewModel.togglePrivateChat(); 1 -> viewModel.retryLastMessage(); 2 -> viewModel.removePendingDocument(); 3 -> viewModel.stopGeneration(); 4 -> viewModel.cancelDictation(); 5 -> viewModel.stopDictation(); 6 -> viewModel.sendDictation(); 7 -> viewModel.selectPlugin(null); else -> viewModel.removePendingImage() } } }
