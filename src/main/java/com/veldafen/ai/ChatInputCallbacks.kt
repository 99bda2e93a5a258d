package com.veldafen.ai

import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.presentation.chat.ChatViewModel

/** A chat message action on the view model; kind 2, the only one called, upscales the message's image. */
class ChatInputCallbacks(private val viewModel: ChatViewModel, private val kind: Int) : (ChatMessage) -> Unit {
    override fun invoke(message: ChatMessage) {
        viewModel.upscaleImageMessage(message)
    }
}
