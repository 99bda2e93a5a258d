/*
 * Streams chat replies from several hosted model APIs and tests connections to them. The caller
 * sets a model id with initialize and may attach a document with setDocumentContext. Collecting
 * generate then parses the id into a provider target, reads the stored cloud settings once for a
 * key, and builds one provider-specific request with buildCloudRequest. It then reads the
 * server-sent event lines, emitting text as String, reasoning as StreamEvent.Thinking, and, after
 * an HTTP 429, a final StreamEvent.RateLimit. The model id, sampling settings and document block
 * are mutable state read when a request is built, so changes apply to the next request.
 */
package com.veldafen.ai.data.engine

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import app.engine.jobs.CloudModelTarget
import com.veldafen.ai.data.local.CloudSettings
import com.veldafen.ai.data.local.CloudSettingsRepository
import com.veldafen.ai.data.local.ModelSettingsEntity
import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.domain.model.DocumentContext
import com.veldafen.ai.domain.model.MessageRole
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import app.chat.prompt.EndpointValidator
import app.chat.prompt.ValidResult
import app.chat.prompt.PromptUtils

/**
 * CloudModelEngine handles streaming text generation from cloud API providers
 * (Google Gemini, OpenAI, Anthropic, Groq, DeepSeek, OpenRouter, and custom OpenAI-compatible endpoints).
 */
class CloudModelEngine(
    private val appContext: Context,
    val cloudSettingsRepo: CloudSettingsRepository
) {
    /**
     * Empty means not initialized, and isInitialized checks only this field. generate reads it
     * when the flow is collected, not when it is created.
     */
    var activeCloudModelId: String = ""
    /**
     * When null, buildCloudRequest uses its defaults (temperature 0.7, top-p 0.95, 4096 max tokens
     * for the anthropic branch) and rawSystemPrompt yields no system prompt.
     */
    var currentSettings: ModelSettingsEntity? = null

    /**
     * One client is shared by every request. OkHttp applies the 120 s read timeout to each read,
     * so it limits the silence between streamed chunks rather than the length of the whole reply.
     */
    val httpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Only stores state. It makes no network check and always returns success, so a bad id or
     * missing key shows up only in generate or testConnection.
     */
    fun initialize(cloudModelId: String, settings: ModelSettingsEntity? = null): Result<Unit> {
        activeCloudModelId = cloudModelId
        currentSettings = settings
        Log.i("CloudModelEngine", "CloudModelEngine initialized for model: $cloudModelId")
        return Result.success(Unit)
    }

    /**
     * Live update of sampling settings without re-initialization.
     */
    fun applySettings(settings: ModelSettingsEntity?) {
        currentSettings = settings
    }

    /**
     * True after any initialize with a non-empty id. release does not reset it.
     */
    fun isInitialized(): Boolean = activeCloudModelId.isNotEmpty()

    private var documentSource: DocumentContext? = null
    /**
     * Holds the prompt text built from the document. Only setDocumentContext rebuilds it and only
     * release clears it; effectiveSystemPrompt appends it.
     */
    private var documentBlock: String = ""

    /**
     * Returns an approximate token cost of the document block. For example, a 1000-character block
     * returns 250, and a null document returns 0.
     */
    fun setDocumentContext(document: DocumentContext?): Int {
        documentSource = document
        documentBlock = if (document != null) {
            PromptUtils.buildDocumentPrompt(document.name, document.text, false)
        } else {
            ""
        }
        // Rough token estimate of about four characters per token
        return if (documentBlock.isEmpty()) 0 else (documentBlock.length / 4)
    }

    /**
     * Joins the stored prompt and the document block with a blank line between them. An empty
     * block returns the base unchanged, and a blank base returns the block alone.
     */
    fun effectiveSystemPrompt(): String {
        val base = rawSystemPrompt()
        val docBlock = documentBlock
        return when {
            docBlock.isEmpty() -> base
            base.isBlank() -> docBlock
            else -> "$base\n\n$docBlock"
        }
    }

    /**
     * Yields the stored system prompt only when it is non-blank. Null settings or a blank prompt
     * give "".
     */
    private fun rawSystemPrompt(): String {
        val settings = currentSettings
        return if ((settings?.customPromptEnabled == true || !settings?.systemPrompt.isNullOrBlank()) && !settings?.systemPrompt.isNullOrBlank()) settings?.systemPrompt ?: "" else ""
    }

    /**
     * Clears only the document. The model id and settings stay, so generate can still run without
     * re-initializing.
     */
    fun release() {
        documentSource = null
        documentBlock = ""
    }

    /**
     * Generates a streaming response from the cloud model provider.
     * Returns a Flow of text chunks and stream events.
     * @param messages the list of chat messages in history.
     * @param imagePathsByMessageId an optional map of message id to image file path.
     */
    fun generate(
        messages: List<ChatMessage>,
        imagePathsByMessageId: Map<String, String> = emptyMap()
    ): Flow<Any> = channelFlow {
        // Runs only when the flow is collected, on the IO dispatcher because of flowOn, so the
        // blocking execute below stays off the caller's thread.
        val target = parseCloudModel(activeCloudModelId)
        // first() takes a single snapshot, so key changes made while a reply streams do not affect
        // this request.
        val settingsSnapshot = cloudSettingsRepo.settingsFlow.first()
        val apiKey = resolveApiKey(target, settingsSnapshot)

        // Only custom endpoints may run without a key. buildCloudRequest then leaves out the
        // Authorization header.
        if (apiKey.isBlank() && target.provider != "custom") {
            throw IllegalArgumentException("No API key configured for provider '${target.provider}'. Please enter your key in Settings.")
        }

        // effectiveSystemPrompt is read at collection time, so a document set after the flow was
        // created but before it was collected is still included.
        val reqBody = buildCloudRequest(target, apiKey, messages, effectiveSystemPrompt(), currentSettings, imagePathsByMessageId, settingsSnapshot)

        val call = httpClient.newCall(reqBody)
        var isRateLimited = false
        var retryAfter = 0

        // use closes the response on every exit, including a thrown error or a cancellation during
        // the read loop.
        call.execute().use { response ->
            val source = response.body?.source() ?: throw IllegalStateException("Empty body from ${target.provider}")

            if (!response.isSuccessful) {
                if (response.code == 429) {
                    // A 429 does not throw. retry-after is read as whole seconds, and a missing or
                    // non-integer value falls back to 15. The event is sent only after the
                    // response is closed.
                    retryAfter = response.header("retry-after")?.toIntOrNull() ?: 15
                    isRateLimited = true
                } else {
                    // Any other non-2xx status reads the whole body and ends the flow with an
                    // exception carrying the parsed message.
                    val errBody = source.readUtf8()
                    throw IllegalStateException("HTTP ${response.code}: ${parseHttpError(response.code, errBody)}")
                }
            } else {
                // Process streaming Server-Sent Events (SSE)
                var line = source.readUtf8Line()
                // Handles each line on its own until the stream ends. A JSON payload split across
                // several lines would fail to parse and be skipped.
                while (line != null) {
                    val cleanLine = line.trim()
                    if (cleanLine.isNotBlank()) {
                        // For the anthropic provider, only content_block_delta payloads give text.
                        // Event-name lines and every other payload type produce nothing.
                        if (target.provider == "anthropic") {
                            // Anthropic handles event lines and data payload lines
                            if (cleanLine.startsWith("data:")) {
                                val dataStr = cleanLine.removePrefix("data:").trim()
                                if (dataStr.isNotBlank() && dataStr != "[DONE]") {
                                    // Malformed JSON gives "" and the line is skipped. send sits
                                    // outside runCatching in this branch.
                                    val delta = runCatching {
                                        val json = JSONObject(dataStr)
                                        val eventType = json.optString("type")
                                        if (eventType == "content_block_delta") {
                                            json.optJSONObject("delta")?.optString("text") ?: ""
                                        } else {
                                            ""
                                        }
                                    }.getOrDefault("")
                                    if (delta.isNotEmpty()) {
                                        send(delta)
                                    }
                                }
                            }
                        } else {
                            // OpenAI and Gemini SSE support lines starting with "data:"
                            if (cleanLine.startsWith("data:")) {
                                val dataStr = cleanLine.removePrefix("data:").trim()
                                if (dataStr.isNotBlank() && dataStr != "[DONE]") {
                                    // send is inside runCatching in this branch, so onFailure
                                    // rethrows CancellationException to let cancellation stop the
                                    // loop. Other parse errors only drop that line.
                                    runCatching {
                                        val json = JSONObject(dataStr)
                                        if (target.provider == "gemini") {
                                            val delta = extractGeminiContent(json)
                                            if (delta.isNotEmpty()) {
                                                send(delta)
                                            }
                                        } else {
                                            // One chunk can carry both fields. The text is sent
                                            // before the thinking event.
                                            val pair = extractOpenAiContent(json)
                                            if (pair.first.isNotEmpty()) {
                                                send(pair.first)
                                            }
                                            if (pair.second.isNotEmpty()) {
                                                send(StreamEvent.Thinking(pair.second))
                                            }
                                        }
                                    }.onFailure { if (it is CancellationException) throw it }
                                }
                            }
                        }
                    }
                    line = source.readUtf8Line()
                }
            }
        }

        // Emitted after the response closes, so the collector sees the rate-limit event as the
        // last item of a flow that did not throw.
        if (isRateLimited) {
            send(StreamEvent.RateLimit(retryAfter))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * The cloud providers screen's connection test of [cloudModelId] with [settings]: one "ping" turn, sent as
     * [generate] sends a chat's turn. Gives the time until the answer's headers, or the failure (no key, a refused
     * endpoint, a non-2xx answer with its message, a network error). It blocks: call it off the main thread.
     */
    fun testConnection(cloudModelId: String, settings: CloudSettings): Result<Long> = runCatching {
        // Uses the same key lookup and request builder as generate, so a passing test implies the
        // same URL, headers and key a chat would use.
        val target = parseCloudModel(cloudModelId)
        val apiKey = resolveApiKey(target, settings)
        if (apiKey.isBlank() && target.provider != "custom") {
            throw IllegalArgumentException("No API key configured for provider '${target.provider}'. Please enter your key in Settings.")
        }
        val startedAt = System.currentTimeMillis()
        // A single user turn with no system prompt and null settings, so default sampling values
        // are sent.
        val ping = listOf(ChatMessage("ping", MessageRole.USER, "ping"))
        // The time is measured until execute returns, which is when the headers arrive. A
        // successful body is never read.
        httpClient.newCall(buildCloudRequest(target, apiKey, ping, "", null, emptyMap(), settings)).execute().use { response ->
            if (!response.isSuccessful) {
                // On a non-2xx status the body is read in full and parsed. runCatching turns this
                // and every other exception into Result.failure.
                throw IllegalStateException(parseHttpError(response.code, response.body?.string().orEmpty()))
            }
            System.currentTimeMillis() - startedAt
        }
    }

    /**
     * The provider string selects one of three request formats: gemini, anthropic, or OpenAI-style
     * chat completions for every other value. Messages keep their order, and an image is attached
     * only when its file decodes.
     */
    fun buildCloudRequest(
        target: CloudModelTarget,
        apiKey: String,
        messages: List<ChatMessage>,
        systemPrompt: String,
        settings: ModelSettingsEntity?,
        imagePathsByMessageId: Map<String, String>,
        cloudSettings: CloudSettings
    ): Request {
        val temperature = settings?.temperature ?: 0.7f
        val topP = settings?.topP ?: 0.95f
        val modelId = target.modelName

        return when (target.provider) {
            "gemini" -> {
                // The model name goes into the URL path. alt=sse asks for data: lines, which are
                // the only lines generate parses.
                val urlStr = "https://generativelanguage.googleapis.com/v1beta/models/${modelId}:streamGenerateContent?alt=sse"
                val json = JSONObject()
                
                // 1. System Prompt instructions
                if (systemPrompt.isNotBlank()) {
                    val sysInst = JSONObject()
                    val parts = JSONArray().put(JSONObject().put("text", systemPrompt))
                    sysInst.put("parts", parts)
                    json.put("systemInstruction", sysInst)
                }

                // 2. Build dialog history
                val contentsArray = JSONArray()

                // Every role other than USER, including SYSTEM, is sent as "model".
                messages.forEach { msg ->
                    val role = if (msg.role == MessageRole.USER) "user" else "model"
                    val partsArray = JSONArray()

                    // If multimodal image, encode it
                    val imgPath = imagePathsByMessageId[msg.id]
                    // The image part is placed before the text part.
                    if (!imgPath.isNullOrBlank()) {
                        val base64Image = encodeImageToBase64(imgPath)
                        if (base64Image != null) {
                            val inlineData = JSONObject()
                            inlineData.put("mimeType", "image/jpeg")
                            inlineData.put("data", base64Image)
                            partsArray.put(JSONObject().put("inlineData", inlineData))
                        }
                    }

                    if (msg.content.isNotBlank()) {
                        partsArray.put(JSONObject().put("text", msg.content))
                    }

                    // A message with neither a decoded image nor non-blank text is dropped. For
                    // example, blank text plus a missing image file adds no entry.
                    if (partsArray.length() > 0) {
                        val contentItem = JSONObject()
                        contentItem.put("role", role)
                        contentItem.put("parts", partsArray)
                        contentsArray.put(contentItem)
                    }
                }

                json.put("contents", contentsArray)
                
                val genConfig = JSONObject()
                genConfig.put("temperature", temperature.toDouble())
                genConfig.put("topP", topP.toDouble())
                // This branch sends no token limit; only temperature and topP are passed.
                json.put("generationConfig", genConfig)

                val builder = okhttp3.Request.Builder()
                    .url(urlStr)
                    .post(json.toString().toRequestBody("application/json".toMediaType()))
                    .header("Content-Type", "application/json")
                    .header("x-goog-api-key", apiKey)
                builder.build()
            }

            "anthropic" -> {
                val urlStr = "https://api.anthropic.com/v1/messages"
                val json = JSONObject()
                json.put("model", modelId)
                // With null settings or a null limit, 4096 is sent.
                json.put("max_tokens", settings?.maxGenerationTokens ?: 4096)
                json.put("stream", true)
                // Both values are clamped to 0..1 in this branch only. For example, a temperature
                // of 1.5 is sent as 1.0 here but as 1.5 in the other two branches.
                json.put("temperature", temperature.toDouble().coerceIn(0.0, 1.0))
                json.put("top_p", topP.toDouble().coerceIn(0.0, 1.0))

                // System instructions are placed in a separate "system" field
                if (systemPrompt.isNotBlank()) {
                    json.put("system", systemPrompt)
                }

                // Dialog history
                val messagesArray = JSONArray()

                // ASSISTANT and SYSTEM messages both become "assistant". System text reaches this
                // provider only through the top-level system field.
                messages.forEach { msg ->
                    val role = if (msg.role == MessageRole.USER) "user" else "assistant"
                    val partsArray = JSONArray()

                    val imgPath = imagePathsByMessageId[msg.id]
                    if (!imgPath.isNullOrBlank()) {
                        val base64Image = encodeImageToBase64(imgPath)
                        if (base64Image != null) {
                            val imgPart = JSONObject()
                            imgPart.put("type", "image")
                            val source = JSONObject()
                            source.put("type", "base64")
                            source.put("media_type", "image/jpeg")
                            source.put("data", base64Image)
                            imgPart.put("source", source)
                            partsArray.put(imgPart)
                        }
                    }

                    if (msg.content.isNotBlank()) {
                        val txtPart = JSONObject()
                        txtPart.put("type", "text")
                        txtPart.put("text", msg.content)
                        partsArray.put(txtPart)
                    }

                    if (partsArray.length() > 0) {
                        val contentItem = JSONObject()
                        contentItem.put("role", role)
                        contentItem.put("content", partsArray)
                        messagesArray.put(contentItem)
                    }
                }

                json.put("messages", messagesArray)

                val b = okhttp3.Request.Builder()
                    .url(urlStr)
                    .post(json.toString().toRequestBody("application/json".toMediaType()))
                    .header("Content-Type", "application/json")
                    .header("x-api-key", apiKey)
                    .header("anthropic-version", "2023-06-01")
                b.build()
            }

            else -> {
                // OpenAI family endpoints (OpenAI, Groq, DeepSeek, OpenRouter, Custom)
                val baseUrl = when (target.provider) {
                    "groq" -> "https://api.groq.com/openai/v1/chat/completions"
                    "deepseek" -> "https://api.deepseek.com/chat/completions"
                    "openrouter" -> "https://openrouter.ai/api/v1/chat/completions"
                    "custom" -> {
                        // The provider entry is chosen in this order: the one matching the id,
                        // else the first configured entry, else the single customBaseUrl setting.
                        // An id that matches nothing silently uses the first entry. resolveApiKey
                        // uses the same order, so the URL and key come from the same entry.
                        val customId = target.customProviderId
                        val provider = if (customId != null) {
                            cloudSettings.customProviders.find { it.id == customId } ?: cloudSettings.customProviders.firstOrNull()
                        } else {
                            cloudSettings.customProviders.firstOrNull()
                        }
                        val customUrl = provider?.baseUrl ?: cloudSettings.customBaseUrl
                        var url = customUrl.trim().removeSuffix("/")
                        // Refuse endpoints the validator does not accept, so the key is not
                        // sent over plaintext HTTP.
                        if (EndpointValidator.validate(url) !is ValidResult) {
                            // Thrown before any network call. generate ends with this exception,
                            // and testConnection returns it as a failure.
                            throw IllegalArgumentException(
                                "Custom endpoint must use https (or be a loopback/private address). " +
                                "Refusing to send your API key and conversation over an unencrypted connection."
                            )
                        }
                        // Auto-path routing: determine if we need to append /chat/completions
                        if (!url.endsWith("/chat/completions")) {
                            if (url.endsWith("/v1")) {
                                "$url/chat/completions"
                            } else {
                                "$url/chat/completions"
                            }
                        } else {
                            url
                        }
                    }
                    else -> "https://api.openai.com/v1/chat/completions"
                }

                val json = JSONObject()
                json.put("model", modelId)
                json.put("stream", true)
                
                // Ask for usage stats in the stream
                val streamOpts = JSONObject()
                // With this set, the final chunk carries usage and an empty choices array, which
                // extractOpenAiContent turns into two empty strings, so nothing is emitted for it.
                streamOpts.put("include_usage", true)
                json.put("stream_options", streamOpts)

                // Temperatures and sampling options
                json.put("temperature", temperature.toDouble())
                json.put("top_p", topP.toDouble())

                val messagesArray = JSONArray()

                // 1. Add system prompt as a system-role message
                if (systemPrompt.isNotBlank()) {
                    // The system prompt is always the first entry, ahead of the history.
                    val sysObj = JSONObject()
                    sysObj.put("role", "system")
                    sysObj.put("content", systemPrompt)
                    messagesArray.put(sysObj)
                }

                // 2. Iterate chat messages
                messages.forEach { msg ->
                    val role = when (msg.role) {
                        MessageRole.USER -> "user"
                        MessageRole.ASSISTANT -> "assistant"
                        // This branch keeps SYSTEM messages as "system", unlike the other two
                        // branches.
                        MessageRole.SYSTEM -> "system"
                    }

                    val imgPath = imagePathsByMessageId[msg.id]
                    // With an image, content becomes a parts array with text first and the image
                    // after it, the reverse of the other branches. Without one, content is the
                    // plain string, even when it is blank.
                    val base64Image = if (!imgPath.isNullOrBlank()) encodeImageToBase64(imgPath) else null
                    if (base64Image != null) {
                        // Construct Multimodal array of content parts
                        val contentArray = JSONArray()
                        // Add text part
                        if (msg.content.isNotBlank()) {
                            contentArray.put(JSONObject().put("type", "text").put("text", msg.content))
                        }

                        // Add image url part
                        val imgUrlObj = JSONObject()
                        imgUrlObj.put("type", "image_url")
                        val detailsObj = JSONObject()
                        detailsObj.put("url", "data:image/jpeg;base64,$base64Image")
                        imgUrlObj.put("image_url", detailsObj)
                        contentArray.put(imgUrlObj)

                        val msgObj = JSONObject()
                        msgObj.put("role", role)
                        msgObj.put("content", contentArray)
                        messagesArray.put(msgObj)
                    } else {
                        // Standard string content text format
                        val msgObj = JSONObject()
                        msgObj.put("role", role)
                        msgObj.put("content", msg.content)
                        messagesArray.put(msgObj)
                    }
                }

                json.put("messages", messagesArray)

                // Build Request
                val requestBuilder = Request.Builder()
                    .url(baseUrl)
                    .post(json.toString().toRequestBody("application/json".toMediaType()))
                    .header("Content-Type", "application/json")
                // A custom endpoint with a blank key gets no Authorization header at all.
                if (apiKey.isNotBlank()) {
                    requestBuilder.header("Authorization", "Bearer $apiKey")
                }

                // Extra headers for OpenRouter
                if (target.provider == "openrouter") {
                    requestBuilder.header("HTTP-Referer", "https://pocketchat.example")
                    requestBuilder.header("X-Title", "PocketChat Android")
                }

                requestBuilder.build()
            }
        }
    }

    /**
     * Returns null for a missing file, an undecodable image or any exception, so the caller just
     * omits the image. Every format is re-encoded as JPEG so it matches the fixed image/jpeg type.
     * NO_WRAP keeps the Base64 free of line breaks, which matters inside the JSON and the data
     * URL.
     */
    private fun encodeImageToBase64(path: String): String? {
        return try {
            val file = File(path)
            if (!file.exists()) return null
            val bitmap = BitmapFactory.decodeFile(file.absolutePath) ?: return null
            val baos = ByteArrayOutputStream()
            // Compress as JPEG at quality 85
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos)
            val byteArray = baos.toByteArray()
            Base64.encodeToString(byteArray, Base64.NO_WRAP)
        } catch (e: Exception) {
            Log.e("CloudModelEngine", "Failed to encode image to base64: $path", e)
            null
        }
    }

    /**
     * Reads only the first candidate and joins all of its parts' text. A part without text adds
     * "", so an image-only chunk yields "".
     */
    fun extractGeminiContent(json: JSONObject): String {
        val candidates = json.optJSONArray("candidates") ?: return ""
        if (candidates.length() == 0) return ""
        val firstCandidate = candidates.optJSONObject(0) ?: return ""
        val content = firstCandidate.optJSONObject("content") ?: return ""
        val parts = content.optJSONArray("parts") ?: return ""
        val sb = StringBuilder()
        for (i in 0 until parts.length()) {
            val part = parts.optJSONObject(i) ?: continue
            sb.append(part.optCleanString("text"))
        }
        return sb.toString()
    }

    /**
     * Returns (TextDelta, ThinkingDelta)
     */
    fun extractOpenAiContent(json: JSONObject): Pair<String, String> {
        // Reads only the first choice's delta. Any missing level returns ("", "").
        val choices = json.optJSONArray("choices") ?: return Pair("", "")
        if (choices.length() == 0) return Pair("", "")
        val firstChoice = choices.optJSONObject(0) ?: return Pair("", "")
        val delta = firstChoice.optJSONObject("delta") ?: return Pair("", "")

        val content = delta.optCleanString("content")
        // Reasoning text comes as "reasoning_content" or, failing that, "reasoning"
        val rawThinking = delta.optCleanString("reasoning_content")
        // For example, a delta with reasoning_content "a" returns "a", while one with only
        // reasoning "b" returns "b".
        val thinking = rawThinking.ifEmpty { delta.optCleanString("reasoning") }

        return Pair(content, thinking)
    }

    /**
     * Maps a missing key, JSON null and the literal string "null" in any case to "". Non-string
     * values come back as their toString form.
     */
    fun JSONObject.optCleanString(name: String): String {
        if (isNull(name)) return ""
        val v = opt(name) ?: return ""
        if (v == JSONObject.NULL) return ""
        val s = v.toString()
        return if (s.equals("null", ignoreCase = true)) "" else s
    }

    /**
     * "cloud:openai:gpt-x" gives provider openai with model gpt-x. For "cloud:custom:abc:m:v2",
     * limit 3 keeps "m:v2" whole as the model and abc as the custom id. Any other shape, such as
     * "gpt" or "groq:a:b", becomes gemini with the whole cleaned string as the model.
     */
    fun parseCloudModel(cloudModelId: String): CloudModelTarget {
        val cleaned = cloudModelId.removePrefix("cloud:")
        val parts = cleaned.split(":", limit = 3)
        return when {
            parts.size >= 3 && parts[0].equals("custom", true) -> CloudModelTarget("custom", parts[2], parts[1])
            // The provider is lowercased, so "OpenAI:x" matches "openai" in resolveApiKey and
            // buildCloudRequest.
            parts.size == 2 -> CloudModelTarget(parts[0].lowercase(), parts[1], null)
            else -> CloudModelTarget("gemini", cleaned, null) // Safe fallback
        }
    }

    /**
     * An unknown provider yields "", which makes generate and testConnection throw the missing-key
     * error. Trimming stops stray whitespace pasted into settings from reaching headers.
     */
    fun resolveApiKey(target: CloudModelTarget, settings: CloudSettings): String {
        val key = when (target.provider) {
            "gemini" -> settings.geminiApiKey
            "openai" -> settings.openAiApiKey
            "anthropic" -> settings.anthropicApiKey
            "groq" -> settings.groqApiKey
            "deepseek" -> settings.deepSeekApiKey
            "openrouter" -> settings.openRouterApiKey
            "custom" -> {
                val customId = target.customProviderId
                val provider = if (customId != null) {
                    settings.customProviders.find { it.id == customId } ?: settings.customProviders.firstOrNull()
                } else {
                    settings.customProviders.firstOrNull()
                }
                provider?.apiKey ?: settings.customApiKey
            }
            else -> ""
        }
        return key.trim()
    }

    /**
     * A JSON body returns error.message, else the top-level message, else the body itself. Only
     * bodies that fail to parse as JSON reach the status mapping; for example,
     * {"error":{"message":"bad"}} returns "bad".
     */
    fun parseHttpError(code: Int, body: String): String {
        return try {
            val json = JSONObject(body)
            json.optJSONObject("error")?.optString("message", body) ?: json.optString("message", body)
        } catch (e: Exception) {
            // For unmapped codes, the first 200 characters of the body are used, or "HTTP <code>"
            // when the body is blank.
            when (code) {
                401 -> "Invalid API Key. Please check your credentials in Settings > Cloud Providers."
                429 -> "Rate limit or quota exceeded. Please check your API account."
                404 -> "Model or endpoint not found."
                else -> body.take(200).ifBlank { "HTTP $code" }
            }
        }
    }
}
