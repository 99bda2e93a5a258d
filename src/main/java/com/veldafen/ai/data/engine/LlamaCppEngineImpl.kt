package com.veldafen.ai.data.engine

import android.content.Context
import android.util.Log
import app.chat.prompt.PromptFormat
import app.chat.prompt.PromptUtils
import app.domain.SubscriptionManager
import app.engine.jobs.ModelMemoryHelper
import app.engine.jobs.VisionRequest
import app.engine.jobs.applyModelSettingsJob
import app.engine.jobs.installDocument
import app.engine.jobs.llamaCppSessionTask
import app.engine.jobs.prefillFirstToken
import com.localai.data.network.LlamaCppJniBridge
import com.veldafen.ai.data.local.DeviceSettingsEntity
import com.veldafen.ai.data.local.DeviceSettingsRepository
import com.veldafen.ai.data.local.ModelSettingsEntity
import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.domain.model.DocumentContext
import com.veldafen.ai.domain.model.MessageRole
import inference.TruncationOptions
import java.io.File
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The on-device llama.cpp engine. Its jobs live in app/engine/jobs (settings, document install, session tasks,
 * first-token prefill); this class holds the native context and the state they share.
 */
class LlamaCppEngineImpl(
    private val context: Context,
    val deviceSettingsRepo: DeviceSettingsRepository,
    val subscriptionManager: SubscriptionManager,
) {
    @JvmField var nativeContextPtr: Long = 0L
    var nPast = 0
    var cachedSystemPrefixKey = ""
    var lastFormattedPrompt = ""
    var currentSettings: ModelSettingsEntity? = null
    var loadedLocalPath = ""
    var lastDeviceConfig: DeviceSettingsEntity? = null
    val nativeInferenceMutex = Mutex()
    var documentSource: DocumentContext? = null
    var documentBlock = ""
    var documentBlockTokens = 0
    private var contextSize = 0
    private var preparedPrompt: String? = null
    private var preparedPromptTokens = 0
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun isInitialized(): Boolean = nativeContextPtr != 0L

    fun clearPreparedPrompt() {
        preparedPrompt = null
        preparedPromptTokens = 0
    }

    /** Loads the GGUF model at [modelPath] with a context sized from the settings, the device settings or the RAM. */
    suspend fun initialize(modelPath: String, settings: ModelSettingsEntity?): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            nativeInferenceMutex.withLock {
                if (nativeContextPtr != 0L) freeContext()
                val device = deviceSettingsRepo.get()
                lastDeviceConfig = device
                val size = settings?.contextSizeOverride
                    ?: device?.contextSize?.takeIf { it > 0 }
                    ?: ModelMemoryHelper.recommendedContextSize(ModelMemoryHelper.hasMmprojProjector(modelPath))
                val ptr = LlamaCppJniBridge.safeLoadModel(modelPath, size)
                require(ptr != 0L) { "Failed to load model: ${File(modelPath).name}" }
                nativeContextPtr = ptr
                contextSize = size
                loadedLocalPath = modelPath
                currentSettings = settings
                nPast = 0
                cachedSystemPrefixKey = ""
                lastFormattedPrompt = ""
                LlamaCppJniBridge.safeSamplingParams(
                    ptr, settings?.temperature ?: 0.7f, settings?.topP ?: 0.9f,
                    settings?.topK ?: 40, settings?.repeatPenalty ?: 1.0f,
                )
                rebuildDocumentBlock()
                prefillSystemPrefix()
                Log.i("LlamaCpp", "Model loaded: $modelPath (ctx=$size)")
                Unit
            }
        }
    }

    /** Java entry to [initialize] for the continuation classes (the Kotlin name is mangled for its Result). */
    @JvmName("initialize_0E7RQCE")
    fun initializeFromContinuation(modelPath: String?, settings: ModelSettingsEntity?, continuation: Continuation<Any?>): Any? =
        suspend { initialize(modelPath.orEmpty(), settings) }.startCoroutineUninterceptedOrReturn(continuation)

    suspend fun release() {
        nativeInferenceMutex.withLock {
            freeContext()
            documentSource = null
            documentBlock = ""
            documentBlockTokens = 0
        }
    }

    private fun freeContext() {
        if (nativeContextPtr != 0L) LlamaCppJniBridge.safeFreeContext(nativeContextPtr)
        nativeContextPtr = 0L
        nPast = 0
        cachedSystemPrefixKey = ""
        lastFormattedPrompt = ""
        clearPreparedPrompt()
    }

    suspend fun updateSettings(settings: ModelSettingsEntity?) = applyModelSettingsJob(settings)

    fun applySettings(settings: ModelSettingsEntity?) {
        scope.launch { applyModelSettingsJob(settings) }
    }

    /** Tokens of [text] as the model counts them, or a four-characters-a-token estimate without a model. */
    fun getActualTokenCount(text: String): Int {
        val n = if (nativeContextPtr != 0L) LlamaCppJniBridge.safeTokenCount(nativeContextPtr, text) else -1
        return if (n >= 0) n else text.length / 4
    }

    /** The system prompt of the settings, followed by the document block when one is installed. */
    fun effectiveSystemPrompt(): String {
        val settings = currentSettings
        val base = settings?.systemPrompt?.takeIf { !it.isBlank() }.orEmpty()
        return when {
            documentBlock.isEmpty() -> base
            base.isBlank() -> documentBlock
            else -> "$base\n\n$documentBlock"
        }
    }

    /** Prompt formats to try for the model: the settings' override, then the one its file name names, then ChatML. */
    fun templateCandidatesForModel(modelPath: String): List<PromptFormat> {
        val override = currentSettings?.templateOverride
            ?.let { name -> PromptFormat.entries.firstOrNull { it.name.equals(name, ignoreCase = true) } }
        val file = modelPath.substringAfterLast('/').lowercase(Locale.ROOT)
        val byName = when {
            "gemma" in file -> PromptFormat.GEMMA
            "llama-3" in file || "llama3" in file -> PromptFormat.LLAMA3
            "llama-2" in file || "llama2" in file -> PromptFormat.LLAMA2
            "phi-3" in file || "phi3" in file -> PromptFormat.PHI3
            else -> null
        }
        return listOfNotNull(override, byName, PromptFormat.CHATML).distinct()
    }

    /** SuspendCaseLambda case 8's template probe (its first-commit body exists nowhere): the first candidate format for [modelPath]. */
    fun tryModelTemplate(promptBoundary: List<Int>, modelPath: String): PromptFormat = templateCandidatesForModel(modelPath).first()

    /** The part of a [template] prompt that holds only the system prompt (what may stay in the KV cache). */
    fun systemPrefixForTemplate(template: PromptFormat, systemPrompt: String): String {
        if (systemPrompt.isBlank()) return ""
        return when (template) {
            PromptFormat.CHATML -> "<|im_start|>system\n$systemPrompt<|im_end|>\n"
            PromptFormat.LLAMA3 -> "<|begin_of_text|><|start_header_id|>system<|end_header_id|>\n\n$systemPrompt<|eot_id|>"
            PromptFormat.PHI3 -> "<|system|>\n$systemPrompt<|end|>\n"
            // These formats put the system prompt inside the first user turn, so no prefix stands alone.
            PromptFormat.GEMMA, PromptFormat.LLAMA2, PromptFormat.TRANSCRIPT -> ""
        }
    }

    /** Pushes the system prefix into the KV cache (callers hold [nativeInferenceMutex]). */
    suspend fun prefillSystemPrefix() {
        withContext(Dispatchers.IO) { llamaCppSessionTask(4) }
    }

    /** Builds the document block from [documentSource], cut to what the context leaves after the reply and chat. */
    suspend fun rebuildDocumentBlock() {
        val document = documentSource
        if (document == null || nativeContextPtr == 0L) {
            documentBlock = ""
            documentBlockTokens = 0
            return
        }
        val budget = contextSize - (currentSettings?.maxGenerationTokens ?: DEFAULT_MAX_TOKENS) - CHAT_RESERVE_TOKENS
        var text = document.text
        var block = PromptUtils.buildDocumentPrompt(document.name, text, false)
        var tokens = getActualTokenCount(block)
        while (tokens > budget && budget > 0 && text.length > 1) {
            // Shrinks in proportion to the overflow, ending at a line or word break.
            text = PromptUtils.truncateAtBoundary((text.length.toLong() * budget / tokens).toInt() - 1, text)
            block = PromptUtils.buildDocumentPrompt(document.name, text, true)
            tokens = getActualTokenCount(block)
        }
        if (budget <= 0) {
            block = ""
            tokens = 0
        }
        documentBlock = block
        documentBlockTokens = tokens
    }

    suspend fun setDocumentContext(document: DocumentContext?): Int = installDocument(this, document)

    suspend fun setDocumentContext(path: String?, name: String?, knownText: String?): Boolean {
        val document = if (path == null) null else {
            val text = knownText ?: runCatching { File(path).readText() }.getOrNull() ?: return false
            DocumentContext(name ?: File(path).name, text)
        }
        installDocument(this, document)
        return true
    }

    /** Lays the conversation out with the model's own template, else with the detected prompt format. */
    fun formatPrompt(messages: List<ChatMessage>): String {
        val system = effectiveSystemPrompt()
        val turns = (if (system.isBlank()) emptyList() else listOf("system" to system)) +
            messages.map { it.role.name.lowercase(Locale.ROOT) to it.content }
        if (currentSettings?.templateOverride.isNullOrBlank() || currentSettings?.templateOverride == "auto") {
            LlamaCppJniBridge.safeApplyChatTemplate(
                nativeContextPtr,
                turns.map { it.first }.toTypedArray(),
                turns.map { it.second }.toTypedArray(),
            )?.let { return it }
        }
        val format = templateCandidatesForModel(loadedLocalPath).first()
        return PromptUtils.formatChatPrompt(messages, format, system)
    }

    /** Tokens of the system prompt: the settings' own plus the document block (counted when it was built). */
    fun systemPromptTokenCost(): Int =
        getActualTokenCount(currentSettings?.systemPrompt?.takeIf { !it.isBlank() }.orEmpty()) + documentBlockTokens

    /**
     * [messages] as they fit in [contextSize] beside the reply: all of them when [prompt] (laid out from them all)
     * fits; else the system prompt ([systemTokens]) and SYSTEM messages, then the newest turns that fit, the oldest
     * dropped first. The latest turn always stays.
     */
    fun buildTruncatedMessageList(
        messages: List<ChatMessage>,
        contextSize: Int,
        prompt: String,
        systemTokens: Int,
        options: TruncationOptions,
    ): List<ChatMessage> {
        val (system, turns) = messages.partition { it.role == MessageRole.SYSTEM }
        if (turns.isEmpty() || getActualTokenCount(prompt) + options.reserveTokens <= contextSize) return messages
        fun cost(message: ChatMessage) = getActualTokenCount(message.content) + options.perMessageTokens
        var budget = contextSize - options.reserveTokens - systemTokens - options.perMessageTokens -
            system.sumOf(::cost) - cost(turns.last())
        var kept = 1
        while (kept < turns.size) {
            budget -= cost(turns[turns.size - 1 - kept])
            if (budget < 0) break
            kept++
        }
        return system + turns.takeLast(kept)
    }

    /** The prompt of [messages], cut by [buildTruncatedMessageList] to what the context holds beside the reply. */
    private fun fittedPrompt(messages: List<ChatMessage>): String {
        val options = TruncationOptions(currentSettings?.maxGenerationTokens ?: DEFAULT_MAX_TOKENS, MESSAGE_OVERHEAD_TOKENS)
        return formatPrompt(buildTruncatedMessageList(messages, contextSize, formatPrompt(messages), systemPromptTokenCost(), options))
    }

    /** Counts the prompt of [messages] ahead of sending, so the reply starts sooner. */
    suspend fun preparePrompt(messages: List<ChatMessage>) {
        nativeInferenceMutex.withLock {
            if (nativeContextPtr == 0L) return
            val prompt = formatPrompt(messages)
            if (prompt == preparedPrompt) return
            preparedPromptTokens = withContext(Dispatchers.IO) { getActualTokenCount(prompt) }
            preparedPrompt = prompt
        }
    }

    /** Image bytes handed to the vision projector. */
    fun prepareVisionImageBytes(file: File): ByteArray = file.readBytes()

    suspend fun generate(
        messages: List<ChatMessage>,
        onToken: (String) -> Unit,
        onThinking: (String) -> Unit,
        onPromptTokens: (Int) -> Unit,
    ): Result<Unit> = runCatching { runGeneration(messages, null, null, onToken, onThinking, onPromptTokens) }

    fun generate(messages: List<ChatMessage>): Flow<String> = channelFlow {
        runGeneration(messages, null, null, { trySend(it) }, {}, {})
    }.buffer(Channel.UNLIMITED)

    suspend fun generateWithImages(
        messages: List<ChatMessage>,
        imagePathsByMessageId: Map<String, String>,
        projectorPath: String,
    ): Flow<String> {
        val images = withContext(Dispatchers.IO) {
            imagePathsByMessageId.mapValues { entry ->
                val file = File(entry.value)
                require(file.isFile) { "An attached image is no longer available." }
                require(file.length() in 1L..25_165_824L) { "An attached image is too large to process." }
                prepareVisionImageBytes(file)
            }
        }
        val bytes = images.values.toTypedArray<ByteArray?>()
        return channelFlow {
            runGeneration(messages, bytes, projectorPath, { trySend(it) }, {}, {})
        }.buffer(Channel.UNLIMITED)
    }

    /**
     * Prefills the prompt, then streams tokens until the reply ends, the token limit or a stop word is reached, or
     * the caller is cancelled (stop). Text between <think> and </think> goes to [onThinking].
     */
    private suspend fun runGeneration(
        messages: List<ChatMessage>,
        images: Array<ByteArray?>?,
        projectorPath: String?,
        onToken: (String) -> Unit,
        onThinking: (String) -> Unit,
        onPromptTokens: (Int) -> Unit,
    ) = withContext(Dispatchers.IO) {
        nativeInferenceMutex.withLock {
            check(nativeContextPtr != 0L) { "Model is not loaded" }
            val prompt = fittedPrompt(messages)
            val promptTokens = if (prompt == preparedPrompt) preparedPromptTokens else getActualTokenCount(prompt)
            clearPreparedPrompt()
            onPromptTokens(promptTokens)
            val vision = VisionRequest(projectorPath.orEmpty(), emptyMap())
            var token = prefillFirstToken(this@LlamaCppEngineImpl, images != null, prompt, images, vision)
            if (token == null && images != null) throw IllegalStateException("The vision model could not read the image.")
            // The whole prompt now fills the KV cache, so the cached system prefix is gone.
            cachedSystemPrefixKey = ""
            lastFormattedPrompt = prompt
            nPast = promptTokens
            val maxTokens = currentSettings?.maxGenerationTokens ?: DEFAULT_MAX_TOKENS
            val stopWords = currentSettings?.stopWords.orEmpty().split(',', '\n').map { it.trim() }.filter { it.isNotEmpty() }
            val reply = StringBuilder()
            var emitted = 0
            var thinking = false
            var produced = 0
            while (token != null && produced < maxTokens) {
                currentCoroutineContext().ensureActive()
                var piece: String = token
                if ("<think>" in piece) {
                    // Text before the tag in the same piece is still reply text.
                    if (!thinking) reply.append(piece.substringBefore("<think>"))
                    thinking = true; piece = piece.substringAfter("<think>").replace("<think>", "")
                }
                val endsThinking = "</think>" in piece
                if (endsThinking) piece = piece.replace("</think>", "")
                if (thinking) onThinking(piece) else {
                    reply.append(piece)
                    val stop = stopWords.firstOrNull { reply.endsWith(it) }
                    if (stop != null) {
                        val visible = reply.substring(emitted, (reply.length - stop.length).coerceAtLeast(emitted))
                        if (visible.isNotEmpty()) onToken(visible)
                        emitted = reply.length
                        break
                    }
                    val safe = reply.length - heldStopPrefix(reply, stopWords)
                    if (safe > emitted) {
                        onToken(reply.substring(emitted, safe))
                        emitted = safe
                    }
                }
                if (endsThinking) thinking = false
                produced++
                nPast++
                token = llamaCppSessionTask(0) as String?
            }
            if (emitted < reply.length) onToken(reply.substring(emitted))
        }
    }

    /** Length of the longest end of [text] that begins one of [stopWords] without completing it. */
    private fun heldStopPrefix(text: CharSequence, stopWords: List<String>): Int =
        stopWords.maxOfOrNull { stop ->
            (stop.length - 1 downTo 1).firstOrNull { text.endsWith(stop.substring(0, it)) } ?: 0
        } ?: 0

    private companion object {
        const val DEFAULT_MAX_TOKENS = 1024
        const val CHAT_RESERVE_TOKENS = 256
        // Role markers around a message, as PromptUtils counts them.
        const val MESSAGE_OVERHEAD_TOKENS = 8
    }
}
