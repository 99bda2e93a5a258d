// Stand-in: not part of the app. The cloud AI chat servers: an OpenAI-compatible one (POST .../chat/completions,
// streamed as SSE) on 127.0.0.1, for the app's custom cloud provider setting (its base URL points here), and the
// built-in providers' hosts on StandInServer, each in the wire format data/engine/CloudModelEngine reads: OpenAI's for
// OpenAI, Groq, DeepSeek and OpenRouter, Anthropic's messages events, Gemini's streamGenerateContent chunks. The reply
// is computed from the request: the last user message's words in upper case, one chunk per word (after an OpenAI-format
// reasoning chunk naming the model and the number of messages; a usage chunk counts the words of the request).
// No API key is checked; a GET (the app's key check) answers with a one-model list.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONArray
import org.json.JSONObject

object CloudAiChatServer {
    private var server: HttpServer? = null

    /** Starts the server once (on a free port) and returns its base URL, e.g. http://127.0.0.1:PORT/v1. */
    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/v1/chat/completions") { exchange -> serve(exchange, ::openAiEvents) }
            start()
        }
        server = running
        return "http://127.0.0.1:${running.address.port}/v1"
    }

    /** Answers the built-in providers' hosts (stubs/tls/hosts sends them to StandInServer). */
    fun routeProviders() {
        listOf("api.openai.com", "api.groq.com", "api.deepseek.com", "openrouter.ai").forEach { host ->
            StandInServer.route(host) { serve(it, ::openAiEvents) }
        }
        StandInServer.route("api.anthropic.com", "/v1/") { serve(it, ::anthropicEvents) }
        StandInServer.route("generativelanguage.googleapis.com", "/v1beta/models") { serve(it, ::geminiEvents) }
    }

    /** What a reply is computed from. */
    private class Chat(val model: String, val messages: Int, val lastUser: String, val words: Int) {
        val replyWords get() = lastUser.split(Regex("\\s+")).filter { it.isNotBlank() }.mapIndexed { i, word ->
            (if (i == 0) "" else " ") + word.uppercase()
        }
    }

    private fun serve(exchange: HttpExchange, events: (Chat) -> List<String>) {
        try {
            // A GET is a key check (the model list, OpenRouter's auth/key): it answers with one model.
            if (exchange.requestMethod == "GET") {
                exchange.reply(200, """{"data":[{"id":"stand-in-model"}]}""", "application/json")
                return
            }
            if (exchange.requestMethod != "POST") {
                exchange.reply(405, "POST only")
                return
            }
            val request = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            // Gemini names the model in the path (/v1beta/models/<model>:streamGenerateContent) and the turns "contents".
            val model = request.optString("model").ifBlank {
                exchange.requestURI.path.substringAfter("/models/", "").substringBefore(':')
            }
            val messages = request.optJSONArray("messages") ?: request.optJSONArray("contents") ?: JSONArray()
            if (model.isBlank() || messages.length() == 0) {
                exchange.reply(400, """{"error":{"message":"model and messages are required"}}""", "application/json")
                return
            }
            var lastUser = ""
            var words = 0
            for (i in 0 until messages.length()) {
                val message = messages.getJSONObject(i)
                val content = message.opt("content") ?: message.opt("parts")
                val text = if (content is JSONArray) {
                    (0 until content.length()).joinToString(" ") { content.getJSONObject(it).optString("text") }
                } else content?.toString().orEmpty()
                words += text.split(Regex("\\s+")).count { it.isNotBlank() }
                if (message.optString("role") == "user") lastUser = text
            }
            exchange.responseHeaders.set("Content-Type", "text/event-stream")
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { out ->
                events(Chat(model, messages.length(), lastUser, words)).forEach { out.write("$it\n\n".toByteArray()); out.flush() }
            }
        } catch (e: Exception) {
            exchange.reply(500, e.toString())
        } finally {
            exchange.close()
        }
    }

    private fun openAiEvents(chat: Chat): List<String> {
        fun delta(key: String, value: String) = JSONObject().put("choices",
            JSONArray().put(JSONObject().put("index", 0).put("delta", JSONObject().put(key, value))))
        val chunks = listOf(delta("reasoning_content", "${chat.model} read ${chat.messages} messages")) +
            chat.replyWords.map { delta("content", it) } +
            JSONObject().put("choices", JSONArray()).put("usage", JSONObject().put("prompt_tokens", chat.words))
        return chunks.map { "data: $it" } + "data: [DONE]"
    }

    private fun anthropicEvents(chat: Chat): List<String> {
        fun event(type: String, body: JSONObject) = "event: $type\ndata: ${body.put("type", type)}"
        return listOf(
            event("message_start", JSONObject().put("message", JSONObject().put("model", chat.model).put("role", "assistant"))),
            event("content_block_start", JSONObject().put("index", 0).put("content_block", JSONObject().put("type", "text").put("text", ""))),
        ) + chat.replyWords.map { word ->
            event("content_block_delta", JSONObject().put("index", 0).put("delta", JSONObject().put("type", "text_delta").put("text", word)))
        } + listOf(
            event("content_block_stop", JSONObject().put("index", 0)),
            event("message_delta", JSONObject().put("usage", JSONObject().put("input_tokens", chat.words))),
            event("message_stop", JSONObject()),
        )
    }

    private fun geminiEvents(chat: Chat): List<String> = chat.replyWords.map { word ->
        val content = JSONObject().put("role", "model").put("parts", JSONArray().put(JSONObject().put("text", word)))
        "data: " + JSONObject().put("candidates", JSONArray().put(JSONObject().put("content", content)))
    }
}
