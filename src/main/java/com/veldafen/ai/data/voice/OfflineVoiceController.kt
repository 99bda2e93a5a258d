package com.veldafen.ai.data.voice

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log
import androidx.core.content.ContextCompat
import app.text.TextCleaner
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sqrt
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Facade over the offline voice pack, microphone capture, recognizer, TTS playback worker and spectrum. */
class OfflineVoiceController(
    private val context: Context,
    private val packManager: OfflineVoicePackManager,
) {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    /**
     * The mic and conversation start enabled only when a pack is installed. Auto-send defaults to
     * on.
     */
    private val _state = MutableStateFlow(
        OfflineVoiceState(
            micEnabled = packManager.isInstalled(),
            conversationEnabled = packManager.isInstalled(),
            autoSend = preferences.getBoolean(KEY_AUTO_SEND, true),
            pack = packManager.state.value,
        )
    )
    val state: StateFlow<OfflineVoiceState> = _state.asStateFlow()

    /** Background load of the speech recognizer, shared by callers until it completes. */
    private var recognizerLoad: Deferred<SherpaSpeechToTextEngine>? = null

    /** Loaded speech recognizer, kept until it is released after idling. */
    @Volatile private var recognizer: SherpaSpeechToTextEngine? = null

    /** Splits PCM frames into the bands shown by the spectrum view. */
    private val bandAnalyzer = BandAnalyzer()

    /**
     * Shared band levels feeding the spectrum view: while capturing, [captureTurn] analyzes each
     * microphone frame at [MIC_BAND_REFERENCE]; during playback the worker analyzes the TTS
     * samples at [TTS_BAND_REFERENCE].
     */
    private val _audioBands = MutableStateFlow(FloatArray(bandAnalyzer.bandCount))
    val audioBands: StateFlow<FloatArray> = _audioBands.asStateFlow()

    /** Currently active capture recorder, retained for [stopListening]. */
    @Volatile private var recorder: AudioRecord? = null

    /** TTS engine owned by the playback worker, kept so [stopSpeaking] can interrupt it. */
    @Volatile private var tts: SherpaTextToSpeechEngine? = null

    /** FIFO TTS request channel consumed by the playback worker. */
    @Volatile private var playbackCommands: Channel<PlaybackCommand>? = null

    /** Runs the playback worker and the recognizer load and release jobs. */
    private val voiceScope: CoroutineScope by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        CoroutineScope(SupervisorJob() + Dispatchers.Default)
    }

    private val playbackEpoch = AtomicLong()
    private val speechTurnCompletions = ConcurrentHashMap<Long, CompletableDeferred<Boolean>>()
    private val stopRecording = AtomicBoolean(false)
    /** Set while a capture runs; a recognizer release requested meanwhile is deferred until it ends. */
    private val captureInFlight = AtomicBoolean(false)
    private val recognizerLock = Any()
    private var recognizerReleaseJob: Job? = null
    /** Release requested during a capture, applied when the capture ends. See [releaseRecognizer]. */
    private var pendingRecognizerRelease = false

    init {
        if (packManager.isInstalled()) {
            ensurePlaybackWorker()
            packManager.paths()?.let(::preloadRecognizer)
        }
        // Pack state changes drive enablement. Losing the installed pack stops and frees every
        // engine.
        voiceScope.launch {
            packManager.state.collect { voicePackState ->
                val installed = packManager.isInstalled(voicePackState.selectedPack)
                _state.update {
                    it.copy(
                        micEnabled = installed,
                        conversationEnabled = installed,
                        pack = voicePackState,
                    )
                }
                if (installed) {
                    ensurePlaybackWorker()
                    packManager.paths(voicePackState.selectedPack)?.let(::preloadRecognizer)
                } else {
                    stopListening()
                    stopSpeaking()
                    releaseRecognizer()
                    shutdownPlaybackWorker()
                }
            }
        }
    }

    /** Whether a Sherpa model pack is fully installed and ready for offline voice. */
    val isModelInstalled: Boolean
        get() = packManager.isInstalled()

    /** Whether a Sherpa model pack is fully installed and ready for offline voice. */
    fun isVoiceReady(): Boolean = packManager.isInstalled()

    suspend fun refreshPackState() {
        val installed = packManager.isInstalled()
        _state.value = _state.value.copy(
            micEnabled = installed,
            conversationEnabled = installed,
            pack = packManager.state.value,
        )
    }

    fun selectPack(packId: String) {
        // Reselecting the current pack does nothing.
        if (packManager.state.value.selectedPack.id == packId) return
        // Capture, playback and the recognizer are torn down before switching, so no engine keeps
        // running on the old pack's files.
        stopListening()
        stopSpeaking()
        releaseRecognizer()
        shutdownPlaybackWorker()
        packManager.selectPack(packId)
        val installed = packManager.isInstalled()
        _state.value = _state.value.copy(micEnabled = installed, conversationEnabled = installed, pack = packManager.state.value)
        if (installed) {
            ensurePlaybackWorker()
            packManager.paths()?.let(::preloadRecognizer)
        }
    }

    suspend fun installPack(packId: String? = null) {
        packId?.let(packManager::selectPack)
        packManager.install()
        refreshPackState()
    }

    suspend fun cancelInstall(packId: String? = null) {
        packManager.cancelInstall(packId)
        refreshPackState()
    }

    suspend fun deletePack() {
        stopListening()
        stopSpeaking()
        releaseRecognizer()
        shutdownPlaybackWorker()
        packManager.delete()
        refreshPackState()
    }

    fun setConversationEnabled(enabled: Boolean) {
        val effective = enabled && packManager.isInstalled()
        _state.value = _state.value.copy(conversationEnabled = effective, pack = packManager.state.value)
        if (effective) {
            ensurePlaybackWorker()
            packManager.paths()?.let(::preloadRecognizer)
        } else {
            stopListening()
            stopSpeaking()
            releaseRecognizer()
            shutdownPlaybackWorker()
        }
    }

    fun setMicEnabled(enabled: Boolean) {
        val effective = enabled && packManager.isInstalled()
        _state.value = _state.value.copy(micEnabled = effective, pack = packManager.state.value)
        // Turning the mic off only stops capture. The recognizer and playback stay up for
        // conversation.
        if (effective) packManager.paths()?.let(::preloadRecognizer) else stopListening()
    }

    fun setAutoSend(enabled: Boolean) {
        preferences.edit().putBoolean(KEY_AUTO_SEND, enabled).apply()
        _state.value = _state.value.copy(autoSend = enabled)
    }

    /** Cancels any pending idle release of the recognizer. */
    fun keepRecognizerAlive() {
        synchronized(recognizerLock) {
            recognizerReleaseJob?.cancel()
            recognizerReleaseJob = null
        }
    }

    /** Whether the app-level microphone permission is granted. */
    fun hasRecordPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

    /**
     * Listens from the microphone until silence (via VAD) and returns the
     * recognized text. Suspends until the utterance is complete. Requires the
     * Sherpa STT model to be installed and [Manifest.permission.RECORD_AUDIO]
     * to be granted.
     */
    suspend fun listen(onRecordingStarted: (() -> Unit)? = null): String {
        check(packManager.isInstalled()) {
            "No voice model installed. Please download a voice pack in settings."
        }
        return captureTurn(onRecordingStarted, MediaRecorder.AudioSource.VOICE_RECOGNITION)
    }

    /**
     * Listens for the conversation microphone; uses the same voice-recognition audio source
     * as [listen].
     */
    suspend fun listenForConversation(onRecordingStarted: (() -> Unit)? = null): String {
        check(packManager.isInstalled()) {
            "No voice model installed. Please download a voice pack in settings."
        }
        return captureTurn(onRecordingStarted, MediaRecorder.AudioSource.VOICE_RECOGNITION)
    }

    /** Starts a new assistant-response speech turn, invalidating any queued/playing speech. */
    @Synchronized
    fun beginSpeechTurn(): Long {
        // This returns the epoch just advanced by stopSpeaking, so the new turn never matches an
        // earlier one.
        stopSpeaking()
        return playbackEpoch.get()
    }

    /** Queues one complete response sentence without waiting for the previous sentence. */
    @Synchronized
    fun queueSpeech(turnId: Long, text: String) {
        // A sentence for a stale turn, or arriving while conversation is off, is dropped silently.
        if (!_state.value.conversationEnabled || text.isBlank() || turnId != playbackEpoch.get()) return
        val commands = ensurePlaybackWorker()
        commands?.trySend(PlaybackCommand.Text(value = text, epoch = turnId))
    }

    /**
     * Returns a [Deferred] that completes once the playback worker reaches the end of [turnId];
     * it completes with false right away if the turn is stale or cannot be queued.
     */
    @Synchronized
    fun finishSpeechTurn(turnId: Long): Deferred<Boolean> {
        val completion = CompletableDeferred<Boolean>()
        // A stale turn or disabled conversation completes with false at once, without queuing a
        // Finish.
        if (!_state.value.conversationEnabled || turnId != playbackEpoch.get()) {
            completion.complete(false)
            return completion
        }
        // A second finish for the same turn replaces the first, and the replaced Deferred
        // completes with false.
        speechTurnCompletions.put(turnId, completion)?.complete(false)
        val sent = ensurePlaybackWorker()?.trySend(PlaybackCommand.Finish(epoch = turnId))
        // The channel is unlimited, so sending fails only once it is closed. null means there are
        // no model files and no worker.
        if (sent == null || sent.isFailure) {
            speechTurnCompletions.remove(turnId)?.complete(false)
        }
        return completion
    }

    /** Speaks [text] as a turn of its own and returns once it has been played (false if it was cut off). */
    suspend fun speak(text: String): Boolean {
        val turnId = beginSpeechTurn()
        queueSpeech(turnId, text)
        return finishSpeechTurn(turnId).await()
    }

    /** Stops an in-progress microphone capture early; the pending capture still returns the recognized text. */
    fun stopListening() {
        stopRecording.set(true)
        runCatching { recorder?.stop() }
    }

    /** Stops voice immediately by advancing the epoch and requesting native stop. */
    @Synchronized
    fun stopSpeaking() {
        // Bumping the epoch makes the worker skip every queued Text of older turns when it reaches
        // them. A queued Finish for an older turn completes with false.
        playbackEpoch.incrementAndGet()
        speechTurnCompletions.values.forEach { it.complete(false) }
        speechTurnCompletions.clear()
        tts?.requestStop()
    }

    /** Stops capture and playback and frees the recognizer and the playback worker. */
    @Synchronized
    fun releaseVoiceConversationSession() {
        stopListening()
        stopSpeaking()
        releaseRecognizer()
        shutdownPlaybackWorker()
    }

    /**
     * Records one utterance, ending on VAD silence, the frame caps or [stopListening], then
     * transcribes it with the preloaded recognizer. Returns an empty string if no speech was seen.
     */
    @SuppressLint("MissingPermission")
    private suspend fun captureTurn(onRecordingStarted: (() -> Unit)?, audioSource: Int): String =
        withContext(Dispatchers.IO) {
            check(packManager.isInstalled()) {
                "No voice model installed. Please download a voice pack in settings."
            }
            check(hasRecordPermission()) { "Microphone permission is required" }
            val paths = packManager.paths() ?: error("Voice model files not found on disk")
            // The load starts before recording, so the model can come up while the user speaks. It
            // is awaited only at transcription.
            // This is set before the try block, so the outer finally always clears it.
            synchronized(recognizerLock) { captureInFlight.set(true) }
            try {
                val recognizerReady = preloadRecognizer(paths)
                // The flag is cleared at the start of each capture, so only stops requested during
                // this capture end it.
                stopRecording.set(false)
                val minBufferSize = AudioRecord.getMinBufferSize(
                    SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT
                )
                // getMinBufferSize returns a negative error code when the format is unsupported or
                // the device cannot be queried.
                check(minBufferSize > 0) { "Microphone is unavailable" }
                val record = AudioRecord(
                    audioSource,
                    SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    max(minBufferSize * 2, FRAME_SAMPLES * 4)
                )
                recorder = record
                val speechBuffer = BargeInSpeechBuffer()
                val frame = ShortArray(FRAME_SAMPLES)
                val floatFrame = FloatArray(FRAME_SAMPLES)
                val frameBytes = ByteArray(FRAME_SAMPLES * 2)
                val frameView = ByteBuffer.wrap(frameBytes).order(ByteOrder.LITTLE_ENDIAN)
                var endReason = "timeout"
                // Silero is used when the pack ships a VAD model. The RMS detector is the
                // fallback.
                val sileroDetector = try {
                    paths.vadModel?.let { SileroVoiceActivityDetector.create(it) }
                } catch (e: Throwable) {
                    record.release()
                    recorder = null
                    throw e
                }
                val rmsDetector = if (sileroDetector == null) VoiceActivityDetector.forListening() else null
                var speechSeen = false
                try {
                    record.startRecording()
                    _state.value = _state.value.copy(isListening = true)
                    onRecordingStarted?.invoke()
                    var frames = 0
                    var silenceFrames = 0
                    var speechFrames = 0
                    var threshold = 0f
                    var peakRms = 0f
                    while (!stopRecording.get() && frames < MAX_FRAMES) {
                        val read = readFullFrame(record, frame, stopRecording)
                        // A short frame means either the stop flag was set or the recorder
                        // returned no data. Either way the frame is not analyzed.
                        if (read < FRAME_SAMPLES) {
                            endReason = "partial_read"
                            break
                        }
                        frameView.clear()
                        var sumSquares = 0.0
                        for (i in 0 until read) {
                            val sample = frame[i]
                            frameView.putShort(sample)
                            // Dividing by 32768 maps PCM16 into [-1, 1). For example, 16384
                            // becomes 0.5.
                            val normalized = sample / 32768.0
                            floatFrame[i] = normalized.toFloat()
                            sumSquares += normalized * normalized
                        }
                        // Example: a frame of constant ±3277 gives an RMS of about 0.1.
                        val rms = sqrt(sumSquares / read).toFloat()
                        // Each frame gets a new array because StateFlow compares arrays by
                        // reference. Reusing one array would suppress emissions and mutate values
                        // collectors already hold.
                        val bands = bandAnalyzer.analyze(frame, read, FloatArray(bandAnalyzer.bandCount))
                        for (i in bands.indices) {
                            // Example: a band of 0.0015 / 0.006 = 0.25 gives a bar height of
                            // sqrt(0.25) = 0.5. Anything at or above 0.006 is full height.
                            bands[i] = sqrt((bands[i] / MIC_BAND_REFERENCE).coerceIn(0f, 1f))
                        }
                        _audioBands.value = bands
                        peakRms = max(peakRms, rms)
                        val result = if (sileroDetector != null) {
                            sileroDetector.process(floatFrame, read)
                        } else {
                            // rmsDetector is non-null exactly when sileroDetector is null.
                            checkNotNull(rmsDetector).process(rms)
                        }
                        threshold = result.threshold
                        // Before speech is confirmed, candidate frames are held in the buffer. A
                        // non-candidate frame goes to pre-roll and drops the held candidates, so
                        // brief noise does not start an utterance.
                        if (!speechSeen) {
                            // Hold candidate frames until the detector confirms speech, keeping pre-roll before it.
                            if (result.isSpeechCandidate) {
                                speechBuffer.addCandidate(frameBytes)
                            } else {
                                speechBuffer.addPreRoll(frameBytes)
                                speechBuffer.discardCandidates()
                            }
                            if (result.speechStarted) {
                                speechBuffer.confirmSpeech()
                                speechSeen = true
                                silenceFrames = 0
                            }
                        } else {
                            // After confirmation every frame is kept, trailing silence included,
                            // up to the end of the capture.
                            speechBuffer.addConfirmedFrame(frameBytes)
                            if (!result.isSpeech) {
                                // The capture ends on the detector's own end signal, or after
                                // END_SILENCE_FRAMES consecutive non-speech frames (10 x 100 ms =
                                // 1 s).
                                if (result.speechEnded) {
                                    endReason = "silence"
                                    break
                                }
                                silenceFrames++
                                if (silenceFrames >= END_SILENCE_FRAMES) {
                                    endReason = "silence"
                                    break
                                }
                            } else {
                                silenceFrames = 0
                            }
                        }
                        if (speechSeen) {
                            // This counts from the confirming frame and includes silence after it,
                            // so 150 frames cap the held audio at about 15 s.
                            speechFrames++
                            if (speechFrames >= MAX_SPEECH_FRAMES) {
                                endReason = "speech_limit"
                                break
                            }
                        }
                        // Frames that break out of the loop are not counted, so frames reports
                        // only fully processed iterations.
                        frames++
                    }
                    // A stop request overrides whatever reason ended the loop.
                    if (stopRecording.get()) endReason = "stopped"
                    Log.i(
                        "OfflineVoice",
                        "Capture end=$endReason detector=${if (sileroDetector != null) "silero" else "rms"} " +
                            "frames=$frames speechFrames=$speechFrames peakRms=$peakRms " +
                            "threshold=$threshold speechSeen=$speechSeen"
                    )
                } finally {
                    // stop may already have been called by stopListening, or may throw if
                    // recording never started. Release still has to run.
                    runCatching { record.stop() }
                    sileroDetector?.release()
                    record.release()
                    recorder = null
                    resetAudioBands()
                    _state.value = _state.value.copy(isListening = false)
                }
                // No speech means no transcription, and the recognizer is not awaited.
                if (!speechSeen) return@withContext ""
                _state.value = _state.value.copy(isTranscribing = true)
                try {
                    val pcm = speechBuffer.toByteArray()
                    // Two little-endian bytes per sample, matching how frameView wrote them.
                    val sampleCount = pcm.size / 2
                    val samples = FloatArray(sampleCount)
                    val shorts = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                    for (i in 0 until sampleCount) {
                        samples[i] = shorts.get(i) / 32768f
                    }
                    val peak = samples.maxOfOrNull { abs(it) } ?: 0f
                    // Boost quiet speech toward a 0.75 peak, at most 10x.
                    if (peak in 0.0005f..0.6f) {
                        val gain = (0.75f / peak).coerceAtMost(10f)
                        for (i in 0 until sampleCount) {
                            samples[i] = (samples[i] * gain).coerceIn(-1f, 1f)
                        }
                    }
                    // await throws if the load failed or was dropped after voice was disabled.
                    TextCleaner.cleanTranscript(recognizerReady.await().transcribe(samples, SAMPLE_RATE))
                } finally {
                    _state.value = _state.value.copy(isTranscribing = false)
                }
            } finally {
                // captureInFlight is cleared before the pending flag is read, so a release
                // requested after this point frees the engine directly instead of setting a flag
                // nobody reads.
                captureInFlight.set(false)
                val releaseNow = synchronized(recognizerLock) {
                    pendingRecognizerRelease.also { pendingRecognizerRelease = false }
                }
                // A release requested during the capture, or offline voice being fully disabled,
                // frees the engine now. Otherwise it stays warm for RECOGNIZER_IDLE_TIMEOUT_MS.
                if (!releaseNow && _state.value.anyEnabled) {
                    scheduleRecognizerRelease()
                } else {
                    releaseRecognizer()
                }
            }
        }

    /** Reads until [buffer] is full, the recorder stops delivering or [stopFlag] is set; returns samples read. */
    private fun readFullFrame(recorder: AudioRecord, buffer: ShortArray, stopFlag: AtomicBoolean): Int {
        var offset = 0
        while (offset < buffer.size && !stopFlag.get()) {
            val read = recorder.read(buffer, offset, buffer.size - offset, AudioRecord.READ_BLOCKING)
            // A zero or negative return is an error or end of data, and ends the frame early.
            if (read <= 0) break
            offset += read
        }
        return offset
    }

    /** Returns the playback command channel, starting the TTS worker if needed; null without model files. */
    @Synchronized
    private fun ensurePlaybackWorker(): Channel<PlaybackCommand>? {
        playbackCommands?.let { return it }
        // With no model files nothing is started, and callers see null.
        val paths = packManager.paths() ?: return null
        // Unlimited capacity means queueSpeech never blocks or drops a sentence for lack of room.
        val commands = Channel<PlaybackCommand>(Channel.UNLIMITED)
        playbackCommands = commands
        voiceScope.launch {
            val engine = SherpaTextToSpeechEngine(paths)
            tts = engine
            try {
                for (command in commands) {
                    when (command) {
                        is PlaybackCommand.Text -> if (command.epoch == playbackEpoch.get()) {
                            engine.speak(command.value) { samples ->
                                val bands = bandAnalyzer.analyze(samples)
                                for (i in bands.indices) {
                                    bands[i] = sqrt((bands[i] / TTS_BAND_REFERENCE).coerceIn(0f, 1f))
                                }
                                _audioBands.value = bands
                            }
                        }
                        is PlaybackCommand.Finish -> {
                            resetAudioBands()
                            speechTurnCompletions.remove(command.epoch)
                                ?.complete(command.epoch == playbackEpoch.get())
                        }
                        PlaybackCommand.Shutdown -> break
                    }
                }
            } finally {
                // The identity check keeps a newer worker's engine from being cleared by an older
                // worker shutting down.
                if (tts === engine) tts = null
                resetAudioBands()
                engine.release()
            }
        }
        return commands
    }

    @Synchronized
    private fun shutdownPlaybackWorker() {
        val commands = playbackCommands ?: return
        playbackCommands = null
        // Shutdown is queued behind any pending commands and then the channel is closed. The
        // worker drains in order and stops at Shutdown, while playbackCommands is already null so
        // the next request starts a fresh worker.
        commands.trySend(PlaybackCommand.Shutdown)
        commands.close()
    }

    /** Returns the loaded recognizer, or starts (or joins) its background load. */
    private fun preloadRecognizer(paths: OfflineVoicePaths): Deferred<SherpaSpeechToTextEngine> {
        synchronized(recognizerLock) {
            // Any use of the recognizer cancels its pending idle release.
            recognizerReleaseJob?.cancel()
            recognizerReleaseJob = null
            // A loaded engine is returned as an already completed Deferred, so callers always
            // await.
            recognizer?.let { return CompletableDeferred(it) }
            recognizerLoad?.let { return it }
            lateinit var load: Deferred<SherpaSpeechToTextEngine>
            load = voiceScope.async(start = CoroutineStart.DEFAULT) {
                val engine = SherpaSpeechToTextEngine(paths)
                // The caller still holds recognizerLock here, so by the time this block runs, load
                // and recognizerLoad are both assigned. The identity check drops an engine whose
                // load was cancelled or superseded, and the enabled check drops one loaded after
                // voice was turned off.
                val adopted = synchronized(recognizerLock) {
                    if (recognizerLoad === load && _state.value.anyEnabled) {
                        recognizer = engine
                        recognizerLoad = null
                        true
                    } else {
                        false
                    }
                }
                // A dropped engine is released here and the Deferred fails, so an awaiting capture
                // gets an exception rather than an unowned engine.
                if (adopted) return@async engine
                engine.release()
                error("Offline voice was disabled while recognizer loaded")
            }
            recognizerLoad = load
            // Cancellation from releaseRecognizer also arrives here as a non-null error. Clearing
            // recognizerLoad lets the next preload start a fresh load, and the identity check
            // keeps a newer load in place.
            load.invokeOnCompletion { error ->
                if (error != null) {
                    Log.e("OfflineVoice", "Recognizer load failed", error)
                    synchronized(recognizerLock) {
                        if (recognizerLoad === load) recognizerLoad = null
                    }
                }
            }
            load.start()
            return load
        }
    }

    /** Frees the recognizer now, or marks it for release when a capture is still running. */
    private fun releaseRecognizer() {
        // A capture still needs the recognizer for transcription, so the release is only flagged
        // here. The capture's finally block applies it once the capture ends.
        val engine = synchronized(recognizerLock) {
            if (captureInFlight.get()) {
                pendingRecognizerRelease = true
                return
            }
            recognizerReleaseJob?.cancel()
            recognizerReleaseJob = null
            // Nulling recognizerLoad makes an in-flight load fail its adoption check, so that
            // engine is released by the load itself.
            recognizerLoad?.cancel()
            recognizerLoad = null
            recognizer.also { recognizer = null }
        }
        // Native release runs on voiceScope, so the caller, which may hold this object's monitor,
        // does not wait on it.
        engine?.let { voiceScope.launch { it.release() } }
    }

    private fun resetAudioBands() {
        _audioBands.value = FloatArray(bandAnalyzer.bandCount)
    }

    /** Releases the recognizer after [RECOGNIZER_IDLE_TIMEOUT_MS] unless it is used again. */
    private fun scheduleRecognizerRelease() {
        // Nothing is scheduled when all voice features are off.
        if (!_state.value.anyEnabled) return
        synchronized(recognizerLock) {
            recognizerReleaseJob?.cancel()
            recognizerReleaseJob = voiceScope.launch {
                delay(RECOGNIZER_IDLE_TIMEOUT_MS)
                // When this runs as the job itself, releaseRecognizer cancels its own job. That
                // only marks it, since the release code does not suspend. A capture running at
                // that moment turns the release into a pending one.
                releaseRecognizer()
            }
        }
    }

    internal sealed interface PlaybackCommand {
        data class Text(val value: String, val epoch: Long) : PlaybackCommand
        data class Finish(val epoch: Long) : PlaybackCommand
        data object Shutdown : PlaybackCommand
    }

    private companion object {
        const val PREFERENCES = "offline_voice_preferences"
        const val KEY_MIC_ENABLED = "mic_enabled"
        const val KEY_CONVERSATION_ENABLED = "conversation_enabled"
        const val KEY_AUTO_SEND = "auto_send"

        /** Shared pipeline audio format: 16 kHz, mono, PCM16; 1600 samples = 100 ms. */
        const val SAMPLE_RATE = 16000
        const val FRAME_SAMPLES = 1600

        /** Capture cap: 300 x 100 ms (~30 s) upper bound for a turn. */
        const val MAX_FRAMES = 300

        /** Capture cap: 150 x 100 ms (~15 s) of detected/held speech. */
        const val MAX_SPEECH_FRAMES = 150

        /** Silence frames after speech before capture ends (1.0 s). */
        const val END_SILENCE_FRAMES = 10

        /** Idle time after a capture before the recognizer is released. */
        const val RECOGNIZER_IDLE_TIMEOUT_MS = 45_000L

        /** Band reference for the microphone. Values above it clamp to full height. */
        const val MIC_BAND_REFERENCE = 0.006f

        /** Band reference for TTS playback. Values above it clamp to full height. */
        const val TTS_BAND_REFERENCE = 0.02f
    }
}
