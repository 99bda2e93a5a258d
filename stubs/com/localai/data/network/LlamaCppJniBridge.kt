// Stand-in: not part of the app. Replaces the llama.cpp native library (JNI) behind LlamaCppJniBridge, which is not
// available on this machine. Only the members the app calls. A context is opened on an existing GGUF file (its "GGUF"
// magic is checked); prompts are counted in word/punctuation tokens, and the reply streamed token by token is derived
// from the last user turn of the prompt it was given (its words in reverse order), so no text is fixed. A stop is the
// caller ceasing to ask for tokens; safeResetContext drops the pending reply.
package com.localai.data.network

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

object LlamaCppJniBridge {
    private class NativeContext(val modelPath: String, val contextSize: Int) {
        var kvTokens = 0
        val pending = ArrayDeque<String>()
        var temperature = 0.7f
    }

    private val contexts = ConcurrentHashMap<Long, NativeContext>()
    private val nextHandle = AtomicLong(1)
    private val TOKEN = Regex("""\w+|[^\w\s]""")

    /** Opens a context on the model file; 0 when the file is missing or is not GGUF. */
    fun safeLoadModel(modelPath: String, contextSize: Int): Long {
        val file = File(modelPath)
        if (!file.isFile) return 0L
        val magic = ByteArray(4)
        val read = file.inputStream().use { it.read(magic) }
        if (read != 4 || String(magic, Charsets.US_ASCII) != "GGUF") return 0L
        val handle = nextHandle.getAndIncrement()
        contexts[handle] = NativeContext(file.absolutePath, contextSize)
        return handle
    }

    fun safeFreeContext(ctx: Long) {
        contexts.remove(ctx)
    }

    /** Number of tokens the text counts for; -1 without a live context. */
    fun safeTokenCount(ctx: Long, text: String): Int =
        if (contexts.containsKey(ctx)) TOKEN.findAll(text).count() else -1

    fun safeSamplingParams(ctx: Long, temperature: Float, topP: Float, topK: Int, repeatPenalty: Float): Boolean {
        val context = contexts[ctx] ?: return false
        context.temperature = temperature
        return true
    }

    fun safeResetContext(ctx: Long) {
        val context = contexts[ctx] ?: return
        context.kvTokens = 0
        context.pending.clear()
    }

    /** Evaluates [prompt] after [nPast] tokens; returns the new KV position, or -1 (no context or over the size). */
    fun safePrefill(ctx: Long, prompt: String, nPast: Int): Int {
        val context = contexts[ctx] ?: return -1
        val total = nPast + TOKEN.findAll(prompt).count()
        if (total > context.contextSize) return -1
        context.kvTokens = total
        return total
    }

    /** Formats the turns in ChatML and opens the assistant turn. */
    fun safeApplyChatTemplate(ctx: Long, roles: Array<String>, contents: Array<String>): String? {
        if (!contexts.containsKey(ctx) || roles.size != contents.size) return null
        return safeApplyChatTemplatePrefix(ctx, roles, contents) + "<|im_start|>assistant\n"
    }

    /** Formats the turns in ChatML without opening a reply. */
    fun safeApplyChatTemplatePrefix(ctx: Long, roles: Array<String>, contents: Array<String>): String? {
        if (!contexts.containsKey(ctx) || roles.size != contents.size) return null
        return roles.indices.joinToString("") { "<|im_start|>${roles[it]}\n${contents[it]}<|im_end|>\n" }
    }

    /** Evaluates the whole prompt, queues the reply derived from it and returns its first token (null: no reply). */
    fun safePrefillAndGenerateFirstToken(ctx: Long, prompt: String): String? {
        val context = contexts[ctx] ?: return null
        if (safePrefill(ctx, prompt, 0) < 0) return null
        context.pending.clear()
        context.pending.addAll(replyTokens(prompt))
        return generateStreamingTokenNative(ctx, null)
    }

    /** As safePrefillAndGenerateFirstToken, with images: the projector file must exist and every image be non-empty. */
    fun prefillVisionAndGenerateFirstToken(ctx: Long, prompt: String, images: Array<ByteArray?>, projectorPath: String): String? {
        val context = contexts[ctx] ?: return null
        if (!File(projectorPath).isFile || images.any { it == null || it.isEmpty() }) return null
        val first = safePrefillAndGenerateFirstToken(ctx, prompt) ?: return null
        // Each image adds its byte size to the reply, so the answer depends on the pictures given.
        images.forEach { context.pending.addLast(" [image ${it!!.size} bytes]") }
        return first
    }

    /** The next reply token, or null at the end of the reply. */
    fun generateStreamingTokenNative(ctx: Long, unused: Any?): String? {
        val context = contexts[ctx] ?: return null
        val token = context.pending.removeFirstOrNull() ?: return null
        context.kvTokens++
        return token
    }

    /** Up to [count] next tokens joined, or null at the end of the reply. */
    fun safeGenerateTokenBatch(ctx: Long, count: Int): String? {
        val batch = StringBuilder()
        repeat(count) { batch.append(generateStreamingTokenNative(ctx, null) ?: return batch.toString().ifEmpty { null }) }
        return batch.toString()
    }

    /** The last user turn's words in reverse order, one token each (the first without a leading space). */
    private fun replyTokens(prompt: String): List<String> {
        val lastUser = prompt.substringAfterLast("<|im_start|>user\n", prompt).substringBefore("<|im_end|>")
        val words = lastUser.split(Regex("\\s+")).filter { it.isNotBlank() }.reversed()
        return words.mapIndexed { i, word -> if (i == 0) word else " $word" }
    }
}
