/*
 * Restart lambda that keeps every argument of ChatScreen and makes the same call again each time
 * it is invoked.
 */
package app.chat.ui

import androidx.compose.runtime.Composer
import com.veldafen.ai.presentation.chat.ChatViewModel

/**
 * The incoming changed value is ignored. Instead, flags with its lowest bit forced on goes through
 * m0.q_2.S, so each restart passes the same captured arguments and flags.
 */
class ChatScreenWrapper(private val viewModel: ChatViewModel, private val onSend: Function0<Unit>, private val onStop: Function0<Unit>, private val onRetry: Function0<Unit>, private val onPlugin: Function0<Unit>, private val onImage: Function0<Unit>, private val onDocument: Function0<Unit>, private val onDictation: Function0<Unit>, private val onVoice: Function0<Unit>, private val onSettings: Function0<Unit>, private val onHistory: Function0<Unit>, private val title: String, private val onMenu: Function0<Unit>, private val colors: e1.y_2, private val shapes: e1.y_2, private val enabled: Boolean, private val flags: Int) : Function2<Composer, Int, Unit> { override fun invoke(composer: Composer, changed: Int) { ChatScreen(viewModel = viewModel, onSend = onSend, onStop = onStop, onRetry = onRetry, onPlugin = onPlugin, onImage = onImage, onDocument = onDocument, onDictation = onDictation, onVoice = onVoice, onSettings = onSettings, onHistory = onHistory, title = title, onMenu = onMenu, colors = colors, shapes = shapes, enabled = enabled, composer, m0.q_2.S(flags or 1)) } }
