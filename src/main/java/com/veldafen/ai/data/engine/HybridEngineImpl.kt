/*
 * Routes every AiModelEngine call to one of two engines, chosen by the path given to the latest
 * initialize and kept in usingCloud. Cloud streams mix plain String tokens with StreamEvent
 * objects. The callback generate sorts them into tokens, thinking text and a rate-limit failure,
 * while the Flow variants keep only the strings. Settings and document calls follow the same flag,
 * and release frees both engines.
 */
package com.veldafen.ai.data.engine

import com.veldafen.ai.data.local.ModelSettingsEntity
import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.domain.model.DocumentContext
import engine.AiModelEngine
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.runBlocking

/** The engine the app uses: `cloud:` model ids go to [cloud], every other model path to [llama]. */
class HybridEngineImpl(
    private val llama: LlamaCppEngineImpl,
    private val cloud: CloudModelEngine,
) : AiModelEngine {
    /**
     * This is false until a cloud path is initialized, so calls made before any initialize go to
     * the local engine.
     */
    private var usingCloud = false

    override fun isInitialized(): Boolean = if (usingCloud) cloud.isInitialized() else llama.isInitialized()

    override suspend fun initialize(modelPath: String, settings: ModelSettingsEntity?): Result<Unit> {
        usingCloud = modelPath.startsWith("cloud:")
        return if (usingCloud) {
            // Switching to a cloud model frees the local one.
            if (llama.isInitialized()) llama.release()
            cloud.initialize(modelPath, settings)
        } else {
            llama.initialize(modelPath, settings)
        }
    }

    /** Java entry to [initialize] for HybridEngineInitContinuation (the Kotlin name is mangled for its Result). */
    @JvmName("initialize_0E7RQCE")
    fun initializeFromContinuation(modelPath: String?, settings: ModelSettingsEntity?, continuation: Continuation<Any?>): Any? =
        suspend { initialize(modelPath.orEmpty(), settings) }.startCoroutineUninterceptedOrReturn(continuation)

    override suspend fun generate(
        messages: List<ChatMessage>,
        onToken: (String) -> Unit,
        onThinking: (String) -> Unit,
        onPromptTokens: (Int) -> Unit,
    ): Result<Unit> {
        if (!usingCloud) return llama.generate(messages, onToken, onThinking, onPromptTokens)
        // Exceptions from the cloud stream and the rate-limit error both come back as a failed
        // Result.
        return runCatching {
            // The event is kept rather than thrown at once, so tokens streamed before it still
            // reach onToken. The last one seen wins, and a retryAfter of 30 gives "Try again in 30
            // s."
            var rateLimit: StreamEvent.RateLimit? = null
            cloud.generate(messages).collect { item ->
                when (item) {
                    is String -> onToken(item)
                    is StreamEvent.Thinking -> onThinking(item.text)
                    is StreamEvent.RateLimit -> rateLimit = item
                }
            }
            rateLimit?.let { throw IllegalStateException("Rate limit reached. Try again in ${it.retryAfter} s.") }
        }
    }

    /**
     * Thinking and rate-limit events are dropped here, so callers of this variant never see a
     * rate-limit error.
     */
    override fun generate(messages: List<ChatMessage>): Flow<String> =
        if (usingCloud) cloud.generate(messages).filterIsInstance<String>() else llama.generate(messages)

    /**
     * The cloud engine receives the image paths but not projectorPath.
     */
    override suspend fun generateWithImages(
        messages: List<ChatMessage>,
        imagePathsByMessageId: Map<String, String>,
        projectorPath: String,
    ): Flow<String> =
        if (usingCloud) cloud.generate(messages, imagePathsByMessageId).filterIsInstance<String>()
        else llama.generateWithImages(messages, imagePathsByMessageId, projectorPath)

    /**
     * The cloud engine has no prompt to prepare, so this does nothing for it.
     */
    override suspend fun preparePrompt(messages: List<ChatMessage>) {
        if (!usingCloud) llama.preparePrompt(messages)
    }

    override suspend fun updateSettings(settings: ModelSettingsEntity?) {
        if (usingCloud) cloud.applySettings(settings) else llama.updateSettings(settings)
    }

    override fun applySettings(settings: ModelSettingsEntity?) {
        if (usingCloud) cloud.applySettings(settings) else llama.applySettings(settings)
    }

    override suspend fun setDocumentContext(path: String?, name: String?, knownText: String?): Boolean {
        if (!usingCloud) return llama.setDocumentContext(path, name, knownText)
        // A null path clears the cloud document. An unreadable file returns false and leaves the
        // document unchanged. The name defaults to the file's own, so "/docs/notes.txt" gives
        // notes.txt.
        val document = if (path == null) null else {
            val text = knownText ?: runCatching { java.io.File(path).readText() }.getOrNull() ?: return false
            DocumentContext(name ?: java.io.File(path).name, text)
        }
        cloud.setDocumentContext(document)
        return true
    }

    override suspend fun setDocumentContext(document: DocumentContext?): Int =
        if (usingCloud) cloud.setDocumentContext(document) else llama.setDocumentContext(document)

    override fun release() {
        // Both engines are released whichever is active. runBlocking waits for the local engine's
        // inference mutex, so the caller blocks until a running local generation finishes.
        runBlocking { llama.release() }
        cloud.release()
    }
}
