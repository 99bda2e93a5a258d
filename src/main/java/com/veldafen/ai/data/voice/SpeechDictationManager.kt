package com.veldafen.ai.data.voice

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Private at top level, so the name stays file-private and cannot clash with other TAG constants.
 */
private const val TAG = "SpeechDictationManager"

/**
 * Dictation into the composer: listens utterance by utterance through the [OfflineVoiceController]
 * and appends each transcript to the text the composer held when dictation started.
 */
class SpeechDictationManager(
    private val context: Context,
    private val voiceController: OfflineVoiceController,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mainHandler = Handler(Looper.getMainLooper())
    private val autoStop = SpeechDictationRunnable(this, 0)

    private val _isDictating = MutableStateFlow(false)
    val isDictating: StateFlow<Boolean> = _isDictating.asStateFlow()

    /** Microphone level in 0..1: the mean of the controller's spectrum bands. */
    val audioLevel: StateFlow<Float> = voiceController.audioBands
        .map { bands -> if (bands.isEmpty()) 0f else bands.average().toFloat() }
        .stateIn(scope, SharingStarted.Eagerly, 0f)

    val isAvailable: Boolean get() = voiceController.isVoiceReady()

    private var job: Job? = null
    @Volatile private var stopRequested = false
    @Volatile private var baseText = ""
    @Volatile private var dictatedText = ""
    private var onText: ((String) -> Unit)? = null

    private val currentText: String
        get() = listOf(baseText.trimEnd(), dictatedText).filter { it.isNotBlank() }.joinToString(" ")

    fun startDictation(initialText: String, onText: (String) -> Unit, onError: (String) -> Unit) {
        if (job?.isActive == true) return
        if (!isAvailable) {
            onError("No voice model installed. Please download a voice pack in settings.")
            return
        }
        if (!voiceController.hasRecordPermission()) {
            onError("Microphone permission is required")
            return
        }
        baseText = initialText
        dictatedText = ""
        stopRequested = false
        this.onText = onText
        _isDictating.value = true
        mainHandler.postDelayed(autoStop, MAX_DICTATION_MS)
        job = scope.launch {
            try {
                while (!stopRequested) {
                    val heard = voiceController.listen()
                    if (heard.isNotBlank()) {
                        dictatedText = listOf(dictatedText, heard).filter { it.isNotBlank() }.joinToString(" ")
                        // The last utterance of a stopped dictation is returned by stopDictation instead.
                        if (!stopRequested) onText(currentText)
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "Dictation failed", e)
                onError(e.message ?: "Dictation failed")
                mainHandler.post(SpeechDictationRunnable(this@SpeechDictationManager, 1))
            } finally {
                _isDictating.value = false
            }
        }
    }

    /** Ends the capture, waits for its transcript and returns the composer text with it. */
    suspend fun stopDictation(): String {
        val running = job ?: return ""
        // Cleared before the wait, so a second stop during it finds nothing to return twice.
        job = null
        stopRequested = true
        mainHandler.removeCallbacks(autoStop)
        voiceController.stopListening()
        val finished = withTimeoutOrNull(STOP_TIMEOUT_MS) { running.join() }
        if (finished == null) running.cancel()
        _isDictating.value = false
        return currentText
    }

    /** Drops the dictation; the composer keeps its text. */
    fun cancelDictation() {
        stopRequested = true
        mainHandler.removeCallbacks(autoStop)
        job?.cancel()
        job = null
        voiceController.stopListening()
        _isDictating.value = false
    }

    companion object {
        private const val MAX_DICTATION_MS = 120_000L
        private const val STOP_TIMEOUT_MS = 10_000L

        /** A dictation that reaches its time limit stops and hands its text to the composer. */
        @JvmStatic
        fun stopDictationTask(manager: SpeechDictationManager) {
            val onText = manager.onText
            if (manager.job == null) return
            manager.scope.launch {
                val text = manager.stopDictation()
                if (text.isNotBlank()) onText?.invoke(text)
            }
        }

        @JvmStatic
        fun cancelDictationTask(manager: SpeechDictationManager) {
            manager.cancelDictation()
        }
    }
}
