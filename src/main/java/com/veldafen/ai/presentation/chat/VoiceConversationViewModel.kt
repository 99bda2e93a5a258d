/*
 * Runs a spoken conversation loop on a ChatViewModel: start checks readiness and microphone
 * permission, then launches one session coroutine that listens for a transcript, sends it as a
 * message and speaks each speech segment of the reply before listening again. Every state change
 * goes through transition, which uses UiHelpers.nextVoiceState. start and stop share sessionJob
 * and activeChat; stop cancels the loop, halts generation and releases the controller session.
 */
package com.veldafen.ai.presentation.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldafen.ai.data.voice.OfflineVoiceController
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.ui.util2.UiHelpers
import app.chat.ui.VoiceAction
import app.chat.ui.VoiceState
import voiceui.VoiceUiState

/**
 * Drives a hands-free voice conversation on top of a [ChatViewModel]:
 * listen for a turn, send the transcript, speak the reply, repeat.
 */
class VoiceConversationViewModel(
    private val voiceController: OfflineVoiceController
) : ViewModel() {

    private val _state = MutableStateFlow(VoiceUiState())
    val state: StateFlow<VoiceUiState> = _state.asStateFlow()

    /** The selected voice pack, mirrored from the voice controller's state. */
    val selectedVoicePack = voiceController.state
        .map { it.pack.selectedPack }
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(),
            voiceController.state.value.pack.selectedPack
        )

    /**
     * Set by start and cleared by stop; start refuses to launch while this job is active.
     */
    private var sessionJob: Job? = null

    /** Audio level bands exposed by the voice controller. */
    val audioBands = voiceController.audioBands

    /** Whether microphone permission has been granted. */
    fun hasMicrophonePermission(): Boolean = voiceController.hasRecordPermission()

    fun isVoiceReady(): Boolean = voiceController.isVoiceReady()

    override fun onCleared() {
        stop()
        super.onCleared()
    }

    /**
     * The chat whose generation stop halts; it is set only once start's checks pass.
     */
    private var activeChat: ChatViewModel? = null

    fun start(chatViewModel: ChatViewModel) {
        if (sessionJob?.isActive == true) return
        // An earlier error is first cleared with STOP, so a new failure or session starts from the
        // state STOP leads to.
        if (_state.value.state == VoiceState.ERROR) {
            transition(VoiceAction.STOP)
        }
        if (!isVoiceReady()) {
            transition(VoiceAction.FAILURE, error = "No voice model installed")
            return
        }
        if (!hasMicrophonePermission()) {
            transition(VoiceAction.FAILURE, error = "Microphone permission is required.")
            return
        }
        activeChat = chatViewModel
        sessionJob = viewModelScope.launch {
            try {
                runSession(chatViewModel)
            } catch (e: Throwable) {
                // Only a session that is still running reports the failure; a cancelled one ends quietly.
                if (sessionJob?.isActive == true) {
                    transition(VoiceAction.FAILURE, error = e.message ?: "Voice conversation stopped unexpectedly.")
                }
            }
        }
    }

    suspend fun runSession(chatViewModel: ChatViewModel) {
        chatViewModel.markCurrentChatAsVoice()

        // A transcript captured while the previous reply was spoken skips the next listen.
        var pendingTranscript: String? = null
        while (true) {
            val transcript = pendingTranscript ?: listenForTurn()
            pendingTranscript = null
            // Empty transcripts are dropped and listening starts again without a state change;
            // listenForTurn trims, so spaces alone count as empty.
            if (transcript.isBlank()) continue

            transition(VoiceAction.TRANSCRIPT_READY, transcript = transcript)
            // An unfinished reply is stopped and awaited first, so the new turn is not sent while
            // the old one is still generating.
            if (chatViewModel.isGeneratingNow()) {
                chatViewModel.stopGeneration()
                chatViewModel.awaitGenerationIdle()
            }
            chatViewModel.onInputChanged(transcript)
            chatViewModel.sendMessage()

            // If nothing is generating right after sendMessage, the session reports an error and
            // ends, leaving the job inactive so start can launch again.
            if (!chatViewModel.isGeneratingNow()) {
                transition(
                    VoiceAction.FAILURE,
                    transcript = transcript,
                    error = "Load a model before starting a voice conversation."
                )
                return
            }

            pendingTranscript = speakGeneratedTurn(chatViewModel)
        }
    }

    /**
     * Listens for one user turn and returns the trimmed transcript.
     */
    suspend fun listenForTurn(): String {
        return voiceController.listenForConversation { transition(VoiceAction.LISTENING) }.trim()
    }

    /**
     * Speaks the reply being generated; returns a transcript to handle next, or null to listen again.
     */
    private suspend fun speakGeneratedTurn(chatViewModel: ChatViewModel): String? = coroutineScope {
        while (true) {
            // A null segment ends the reply; each other segment triggers FIRST_SPEECH and is
            // spoken before the next one is awaited.
            val speech = chatViewModel.awaitNextSpeechSegment() ?: break
            transition(VoiceAction.FIRST_SPEECH)
            voiceController.speak(speech)
        }
        null
    }

    fun stop() {
        sessionJob?.cancel()
        sessionJob = null
        // Halts any reply still generating in the chat that started the session.
        activeChat?.stopGeneration()
        activeChat = null
        voiceController.releaseVoiceConversationSession()
        // Built directly instead of through transition, so the transcript and error are dropped.
        _state.value = VoiceUiState(
            state = UiHelpers.nextVoiceState(_state.value.state, VoiceAction.STOP)
        )
    }

    fun dismissError() {
        if (_state.value.state == VoiceState.ERROR) {
            transition(VoiceAction.STOP)
        }
    }

    private fun transition(
        event: VoiceAction,
        transcript: String? = null,
        error: String? = null
    ) {
        // Compare-and-set loop: if _state changed between the read and the write, the next state
        // is recomputed from the newer value rather than overwriting it.
        while (true) {
            val oldState = _state.value
            val next = UiHelpers.nextVoiceState(oldState.state, event)

            // A null transcript keeps the previous one, but error is replaced every time, so a
            // transition without one clears the old message.
            val newState = VoiceUiState(
                state = next,
                transcript = transcript ?: oldState.transcript,
                error = error,
            )

            if (_state.compareAndSet(oldState, newState)) {
                return
            }
        }
    }
}
