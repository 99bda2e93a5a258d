package com.veldafen.ai.presentation.settings

import app.chat.prompt.EndpointValidator
import app.chat.prompt.ValidResult
import com.veldafen.ai.data.local.CloudSettings
import com.veldafen.ai.domain.model.PredefinedCloudModel
import com.veldafen.ai.domain.model.PredefinedModelCatalog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException

/** A custom OpenAI-compatible endpoint as the settings store it. */
typealias CustomProvider = com.veldafen.ai.data.local.CustomCloudProvider

/** The built-in providers and the legacy single custom slot; [id] is the tag the settings and the engine use. */
enum class CloudProviderType(val id: String) {
    GEMINI("gemini"), OPENAI("openai"), ANTHROPIC("anthropic"), GROQ("groq"), DEEPSEEK("deepseek"),
    OPENROUTER("openrouter"), CUSTOM("custom")
}

/** One provider's part of [CloudSettings]. */
data class ProviderConfig(
    val apiKey: String = "",
    val baseUrl: String = "",
    val models: List<String> = emptyList(),
    val enabled: Boolean = false,
)

data class CloudMessage(val role: String, val content: String)

enum class ProviderErrorKind { Client, Auth, NotFound, RateLimit, Server, Network }

sealed class ProviderValidationError {
    object MissingApiKey : ProviderValidationError()
    data class MissingBaseUrl(val provider: String) : ProviderValidationError()
}

/** How a finished test went: answered and switched on, answered but switched off, refused by the server, not reached. */
enum class ProviderReachability { Reachable, Disabled, Rejected, Unreachable }

sealed class CloudTestState {
    object Testing : CloudTestState()
    data class Error(val kind: ProviderErrorKind, val message: String) : CloudTestState()
    data class Result(val reachability: ProviderReachability, val failure: Error?) : CloudTestState()
}

/** A non-2xx answer from a provider. */
class ProviderHttpException(val code: Int, message: String) : IOException(message)

fun kotlin.Result<*>.classifyReachability(enabled: Boolean): ProviderReachability = when {
    isSuccess -> if (enabled) ProviderReachability.Reachable else ProviderReachability.Disabled
    exceptionOrNull() is ProviderHttpException -> ProviderReachability.Rejected
    else -> ProviderReachability.Unreachable
}

/** The failure of a test as a [CloudTestState.Error], or null when it succeeded. */
fun kotlin.Result<*>.startTimeProviderFailure(): CloudTestState.Error? {
    val e = exceptionOrNull() ?: return null
    val kind = when {
        e !is ProviderHttpException -> if (e is IOException) ProviderErrorKind.Network else ProviderErrorKind.Client
        e.code == 401 || e.code == 403 -> ProviderErrorKind.Auth
        e.code == 404 -> ProviderErrorKind.NotFound
        e.code == 429 -> ProviderErrorKind.RateLimit
        e.code >= 500 -> ProviderErrorKind.Server
        else -> ProviderErrorKind.Client
    }
    return CloudTestState.Error(kind, e.message ?: e.toString())
}

interface CloudProvider {
    fun validateConfig(config: ProviderConfig, apiKey: String): ProviderValidationError?

    /** Streams one reply: each text piece goes to [onChunk]; the result holds the whole text. */
    suspend fun sendMessage(
        client: OkHttpClient,
        model: String?,
        config: ProviderConfig,
        messages: List<CloudMessage>,
        onChunk: (String) -> Unit,
        apiKey: String,
    ): kotlin.Result<String>
}

private val JSON = "application/json".toMediaType()

/** Sends [request] and feeds the text of each SSE `data:` line, picked by [text], to [onChunk]. */
private suspend fun streamReply(
    client: OkHttpClient,
    request: Request,
    onChunk: (String) -> Unit,
    text: (JSONObject) -> String,
): kotlin.Result<String> = withContext(Dispatchers.IO) {
    runCatching {
        client.newCall(request).execute().use { response ->
            val source = response.body?.source() ?: throw IOException("Empty body")
            if (!response.isSuccessful) {
                val body = source.readUtf8()
                val message = runCatching {
                    JSONObject(body).let { it.optJSONObject("error")?.optString("message") ?: it.optString("message") }
                }.getOrNull()?.ifBlank { null } ?: "HTTP ${response.code}"
                throw ProviderHttpException(response.code, message)
            }
            val reply = StringBuilder()
            while (true) {
                val line = source.readUtf8Line()?.trim() ?: break
                if (!line.startsWith("data:")) continue
                val data = line.removePrefix("data:").trim()
                if (data.isEmpty() || data == "[DONE]") continue
                val piece = runCatching { text(JSONObject(data)) }.getOrDefault("")
                if (piece.isNotEmpty()) {
                    reply.append(piece)
                    onChunk(piece)
                }
            }
            reply.toString()
        }
    }
}

private fun openAiBody(model: String, messages: List<CloudMessage>) = JSONObject()
    .put("model", model)
    .put("stream", true)
    .put("messages", JSONArray(messages.map { JSONObject().put("role", it.role).put("content", it.content) }))
    .toString().toRequestBody(JSON)

private fun openAiDelta(json: JSONObject): String =
    json.optJSONArray("choices")?.optJSONObject(0)?.optJSONObject("delta")?.optString("content").orEmpty()

/** OpenAI's chat-completions API and the providers that speak it. */
private class OpenAiCompatibleProvider(private val url: String) : CloudProvider {
    override fun validateConfig(config: ProviderConfig, apiKey: String) =
        if (apiKey.isBlank()) ProviderValidationError.MissingApiKey else null

    override suspend fun sendMessage(
        client: OkHttpClient, model: String?, config: ProviderConfig, messages: List<CloudMessage>,
        onChunk: (String) -> Unit, apiKey: String,
    ): kotlin.Result<String> {
        val request = Request.Builder().url(url).post(openAiBody(model.orEmpty(), messages))
            .header("Authorization", "Bearer ${apiKey.trim()}").build()
        return streamReply(client, request, onChunk, ::openAiDelta)
    }
}

private object AnthropicProvider : CloudProvider {
    override fun validateConfig(config: ProviderConfig, apiKey: String) =
        if (apiKey.isBlank()) ProviderValidationError.MissingApiKey else null

    override suspend fun sendMessage(
        client: OkHttpClient, model: String?, config: ProviderConfig, messages: List<CloudMessage>,
        onChunk: (String) -> Unit, apiKey: String,
    ): kotlin.Result<String> {
        val body = JSONObject().put("model", model.orEmpty()).put("max_tokens", 4096).put("stream", true)
            .put("messages", JSONArray(messages.map { JSONObject().put("role", it.role).put("content", it.content) }))
        val request = Request.Builder().url("https://api.anthropic.com/v1/messages")
            .post(body.toString().toRequestBody(JSON))
            .header("x-api-key", apiKey.trim()).header("anthropic-version", "2023-06-01").build()
        return streamReply(client, request, onChunk) { json ->
            if (json.optString("type") == "content_block_delta") json.optJSONObject("delta")?.optString("text").orEmpty() else ""
        }
    }
}

private object GeminiProvider : CloudProvider {
    override fun validateConfig(config: ProviderConfig, apiKey: String) =
        if (apiKey.isBlank()) ProviderValidationError.MissingApiKey else null

    override suspend fun sendMessage(
        client: OkHttpClient, model: String?, config: ProviderConfig, messages: List<CloudMessage>,
        onChunk: (String) -> Unit, apiKey: String,
    ): kotlin.Result<String> {
        val contents = JSONArray(messages.map {
            JSONObject().put("role", if (it.role == "user") "user" else "model")
                .put("parts", JSONArray().put(JSONObject().put("text", it.content)))
        })
        val request = Request.Builder()
            .url("https://generativelanguage.googleapis.com/v1beta/models/${model.orEmpty()}:streamGenerateContent?alt=sse")
            .post(JSONObject().put("contents", contents).toString().toRequestBody(JSON))
            .header("x-goog-api-key", apiKey.trim()).build()
        return streamReply(client, request, onChunk) { json ->
            val parts = json.optJSONArray("candidates")?.optJSONObject(0)?.optJSONObject("content")?.optJSONArray("parts")
            (0 until (parts?.length() ?: 0)).joinToString("") { parts!!.optJSONObject(it)?.optString("text").orEmpty() }
        }
    }
}

/** A custom OpenAI-compatible endpoint; it needs a base URL, and a key only where the server asks for one. */
object CustomCloudProvider : CloudProvider {
    override fun validateConfig(config: ProviderConfig, apiKey: String) =
        if (config.baseUrl.isBlank()) ProviderValidationError.MissingBaseUrl(CloudProviderType.CUSTOM.name) else null

    override suspend fun sendMessage(
        client: OkHttpClient, model: String?, config: ProviderConfig, messages: List<CloudMessage>,
        onChunk: (String) -> Unit, apiKey: String,
    ) = sendMessage(client, CustomProvider(baseUrl = config.baseUrl, apiKey = config.apiKey), model.orEmpty(), messages, onChunk, apiKey)

    suspend fun sendMessage(
        client: OkHttpClient,
        provider: CustomProvider,
        model: String,
        messages: List<CloudMessage>,
        onChunk: (String) -> Unit,
        apiKey: String,
    ): kotlin.Result<String> {
        val url = provider.baseUrl.trim().removeSuffix("/")
        // As in CloudModelEngine: the key and the conversation go only to endpoints the validator accepts.
        if (EndpointValidator.validate(url) !is ValidResult) {
            return kotlin.Result.failure(IllegalArgumentException("Custom endpoint must use https (or be a loopback/private address)."))
        }
        val builder = Request.Builder()
            .url(if (url.endsWith("/chat/completions")) url else "$url/chat/completions")
            .post(openAiBody(model, messages))
        if (apiKey.isNotBlank()) builder.header("Authorization", "Bearer ${apiKey.trim()}")
        return streamReply(client, builder.build(), onChunk, ::openAiDelta)
    }
}

object CloudProviders {
    private val providers: Map<CloudProviderType, CloudProvider> = mapOf(
        CloudProviderType.GEMINI to GeminiProvider,
        CloudProviderType.OPENAI to OpenAiCompatibleProvider("https://api.openai.com/v1/chat/completions"),
        CloudProviderType.ANTHROPIC to AnthropicProvider,
        CloudProviderType.GROQ to OpenAiCompatibleProvider("https://api.groq.com/openai/v1/chat/completions"),
        CloudProviderType.DEEPSEEK to OpenAiCompatibleProvider("https://api.deepseek.com/chat/completions"),
        CloudProviderType.OPENROUTER to OpenAiCompatibleProvider("https://openrouter.ai/api/v1/chat/completions"),
        CloudProviderType.CUSTOM to CustomCloudProvider,
    )

    /** [provider] is a [CloudProviderType] name. */
    fun get(provider: String): CloudProvider = providers.getValue(CloudProviderType.valueOf(provider))

    /** The first catalogue model of the provider, or null (the custom slot has none). */
    fun defaultModel(provider: String): PredefinedCloudModel? {
        val prefix = "cloud:" + CloudProviderType.valueOf(provider).id + ":"
        return PredefinedModelCatalog.cloudModels.firstOrNull { it.id.startsWith(prefix) }
    }
}

fun CloudSettings.providerConfig(provider: String): ProviderConfig {
    val type = CloudProviderType.valueOf(provider)
    val enabled = type.id in enabledProviders
    return when (type) {
        CloudProviderType.GEMINI -> ProviderConfig(geminiApiKey, models = listOf(geminiModelName), enabled = enabled)
        CloudProviderType.OPENAI -> ProviderConfig(openAiApiKey, enabled = enabled)
        CloudProviderType.ANTHROPIC -> ProviderConfig(anthropicApiKey, enabled = enabled)
        CloudProviderType.GROQ -> ProviderConfig(groqApiKey, enabled = enabled)
        CloudProviderType.DEEPSEEK -> ProviderConfig(deepSeekApiKey, enabled = enabled)
        CloudProviderType.OPENROUTER -> ProviderConfig(openRouterApiKey, enabled = enabled)
        CloudProviderType.CUSTOM -> ProviderConfig(
            customApiKey, customBaseUrl, listOf(customModelName).filter { it.isNotBlank() }, enabled,
        )
    }
}

fun CloudSettings.updateProviderConfig(provider: String, transform: (ProviderConfig) -> ProviderConfig): CloudSettings {
    val type = CloudProviderType.valueOf(provider)
    val c = transform(providerConfig(provider))
    val next = copy(enabledProviders = if (c.enabled) enabledProviders + type.id else enabledProviders - type.id)
    return when (type) {
        CloudProviderType.GEMINI -> next.copy(geminiApiKey = c.apiKey, geminiModelName = c.models.firstOrNull() ?: geminiModelName)
        CloudProviderType.OPENAI -> next.copy(openAiApiKey = c.apiKey)
        CloudProviderType.ANTHROPIC -> next.copy(anthropicApiKey = c.apiKey)
        CloudProviderType.GROQ -> next.copy(groqApiKey = c.apiKey)
        CloudProviderType.DEEPSEEK -> next.copy(deepSeekApiKey = c.apiKey)
        CloudProviderType.OPENROUTER -> next.copy(openRouterApiKey = c.apiKey)
        CloudProviderType.CUSTOM -> next.copy(
            customApiKey = c.apiKey, customBaseUrl = c.baseUrl, customModelName = c.models.firstOrNull().orEmpty(),
        )
    }
}

/** Adds an empty provider named after its place in the list ("Custom Provider 3" beside two others). */
fun CloudSettings.addCustomProvider(): CloudSettings =
    copy(customProviders = customProviders + CustomProvider(name = "Custom Provider " + (customProviders.size + 1)))

/** [transform] gets the provider with [id] (null when there is none); a null answer leaves the list as it is. */
fun CloudSettings.updateCustomProvider(id: String, transform: (CustomProvider?) -> CustomProvider?): CloudSettings {
    val updated = transform(customProviders.firstOrNull { it.id == id }) ?: return this
    return copy(customProviders = customProviders.map { if (it.id == id) updated else it })
}

fun CloudSettings.deleteCustomProvider(id: String): CloudSettings =
    copy(customProviders = customProviders.filterNot { it.id == id })

fun CloudSettings.addModelToCustomProvider(id: String, model: String): CloudSettings =
    updateCustomProvider(id) { p -> p?.let { if (model in it.models) it else it.copy(models = it.models + model) } }

fun CloudSettings.removeModelFromCustomProvider(id: String, model: String): CloudSettings =
    updateCustomProvider(id) { p -> p?.copy(models = p.models - model) }
