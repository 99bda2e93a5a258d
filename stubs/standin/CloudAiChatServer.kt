// Stand-in: not part of the app. A small OpenAI-compatible chat server (POST .../chat/completions, streamed as SSE)
// on 127.0.0.1, for the app's custom cloud provider setting (its base URL points here). The reply is computed from the
// request: the last user message's words in upper case, one chunk per word, after a reasoning chunk naming the model
// and the number of messages; a usage chunk counts the words of the request. No API key is checked.
package standin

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
            createContext("/v1/chat/completions") { exchange ->
                try {
                    if (exchange.requestMethod != "POST") {
                        exchange.reply(405, "POST only")
                        return@createContext
                    }
                    val request = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
                    val messages = request.optJSONArray("messages") ?: JSONArray()
                    val model = request.optString("model")
                    if (model.isBlank() || messages.length() == 0) {
                        exchange.reply(400, """{"error":{"message":"model and messages are required"}}""", "application/json")
                        return@createContext
                    }
                    var lastUser = ""
                    var words = 0
                    for (i in 0 until messages.length()) {
                        val content = messages.getJSONObject(i).opt("content")
                        val text = if (content is JSONArray) {
                            (0 until content.length()).joinToString(" ") { content.getJSONObject(it).optString("text") }
                        } else content?.toString().orEmpty()
                        words += text.split(Regex("\\s+")).count { it.isNotBlank() }
                        if (messages.getJSONObject(i).optString("role") == "user") lastUser = text
                    }
                    val chunks = mutableListOf<JSONObject>()
                    fun delta(key: String, value: String) = JSONObject().put("choices",
                        JSONArray().put(JSONObject().put("index", 0).put("delta", JSONObject().put(key, value))))
                    chunks += delta("reasoning_content", "$model read ${messages.length()} messages")
                    lastUser.split(Regex("\\s+")).filter { it.isNotBlank() }.forEachIndexed { i, word ->
                        chunks += delta("content", (if (i == 0) "" else " ") + word.uppercase())
                    }
                    chunks += JSONObject().put("choices", JSONArray()).put("usage", JSONObject().put("prompt_tokens", words))
                    exchange.responseHeaders.set("Content-Type", "text/event-stream")
                    exchange.sendResponseHeaders(200, 0)
                    exchange.responseBody.use { out ->
                        chunks.forEach { out.write("data: $it\n\n".toByteArray()); out.flush() }
                        out.write("data: [DONE]\n\n".toByteArray())
                    }
                } catch (e: Exception) {
                    exchange.reply(500, e.toString())
                } finally {
                    exchange.close()
                }
            }
            start()
        }
        server = running
        return "http://127.0.0.1:${running.address.port}/v1"
    }
}
