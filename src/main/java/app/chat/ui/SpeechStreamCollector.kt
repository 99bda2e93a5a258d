/*
 * Turns a stream of (message, isGenerating) pairs into queued speech, carrying progress between
 * emissions in three shared refs: whether generation was seen, how many characters were spoken,
 * and the current speech turn id. New text is chunked and queued. turnFinisher is called once
 * generation has been seen and has then stopped.
 */
package app.chat.ui

import app.text.SpeechChunker
import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.presentation.chat.VoiceConversationViewModel
import kotlinx.coroutines.flow.FlowCollector

private class SpeechStreamCollector(
    private val generationSeen: kotlin.jvm.internal.Ref.BooleanRef,
    private val spokenLength: kotlin.jvm.internal.Ref.IntRef,
    private val speechTurnId: kotlin.jvm.internal.Ref.ObjectRef<Long?>,
    private val viewModel: VoiceConversationViewModel,
    private val sentenceBuffer: SpeechChunker,
    private val turnFinisher: dc.r_2<Unit>,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        val pair = value as Pair<*, *>
        val message = pair.first as ChatMessage?
        val isGenerating = pair.second as Boolean
        generationSeen.element = generationSeen.element || isGenerating

        val content = message?.content
        // Only growth is spoken. With spokenLength 5 and content "Hello world", " world" is
        // buffered and spokenLength becomes 11.
        if (content != null && content.length > spokenLength.element) {
            if (speechTurnId.element == null) {
                speechTurnId.element = viewModel.voiceController.beginSpeechTurn()
                viewModel.transition(VoiceAction.FIRST_SPEECH)
            }
            val unread = content.substring(spokenLength.element)
            if (unread.isNotEmpty()) sentenceBuffer.buffer.append(unread)
            for (chunk in sentenceBuffer.drainSentences(false)) {
                viewModel.voiceController.queueSpeech(
                    checkNotNull(speechTurnId.element),
                    chunk,
                )
            }
            spokenLength.element = content.length
        }

        // A non-generating emission that comes before any generation never ends the turn.
        if (generationSeen.element && !isGenerating) {
            turnFinisher.J(Unit)
        }
    }
}
