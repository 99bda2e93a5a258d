// Stand-in: not part of the app. Hugging Face (huggingface.co) for the model repository: the model search
// (`/api/models?search=`), a repo's file listing (`/api/models/<repo>?blobs=true`) and file downloads
// (`/<repo>/resolve/main/<path>`, GET and HEAD), served from a folder of small GGUF files it writes itself.
package standin

import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files
import org.json.JSONArray
import org.json.JSONObject

object HuggingFaceStandIn {
    /** Repos served, as folders `<owner>/<name>` of GGUF files under this root. */
    val root: File by lazy { Files.createTempDirectory("hf-standin").toFile() }

    /** Starts serving huggingface.co from [root]. */
    fun start() {
        StandInServer.route("huggingface.co") { exchange -> handle(exchange) }
    }

    /**
     * Writes a GGUF file with a valid header (architecture, context length, file type) followed by
     * [padding] bytes, as `<repoId>/<fileName>`.
     */
    fun addGguf(repoId: String, fileName: String, contextLength: Int = 2048, fileType: Int = 15, padding: Int = 256 * 1024): File {
        val file = File(root, "$repoId/$fileName")
        file.parentFile.mkdirs()
        file.writeBytes(ggufBytes(contextLength, fileType) + ByteArray(padding) { (it % 251).toByte() })
        return file
    }

    /** A GGUF v3 header with no tensors and three key/value pairs. */
    fun ggufBytes(contextLength: Int, fileType: Int): ByteArray {
        val buffer = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN)
        fun string(text: String) { val bytes = text.toByteArray(); buffer.putLong(bytes.size.toLong()); buffer.put(bytes) }
        buffer.put("GGUF".toByteArray()).putInt(3).putLong(0).putLong(3)
        string("general.architecture"); buffer.putInt(8); string("llama")
        string("llama.context_length"); buffer.putInt(4); buffer.putInt(contextLength)
        string("general.file_type"); buffer.putInt(4); buffer.putInt(fileType)
        return buffer.array().copyOf(buffer.position())
    }

    private fun repos(): List<String> = root.listFiles().orEmpty().flatMap { owner ->
        owner.listFiles().orEmpty().filter { it.isDirectory }.map { "${owner.name}/${it.name}" }
    }.sorted()

    private fun siblings(repoId: String): JSONArray = JSONArray().apply {
        val dir = File(root, repoId)
        dir.walk().filter { it.isFile }.sortedBy { it.path }.forEach { file ->
            put(JSONObject().put("rfilename", file.relativeTo(dir).invariantSeparatorsPath).put("size", file.length()))
        }
    }

    private fun handle(exchange: HttpExchange) {
        val path = URLDecoder.decode(exchange.requestURI.rawPath, "UTF-8")
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        when {
            path == "/api/models" -> {
                val search = query["search"].orEmpty().lowercase()
                val limit = query["limit"]?.toIntOrNull() ?: 30
                val offset = query["offset"]?.toIntOrNull() ?: 0
                val matches = repos().filter { search.isEmpty() || search in it.lowercase() }
                val page = matches.drop(offset).take(limit)
                val body = JSONArray()
                // Unlike huggingface.co, downloads here counts the entries under the repo folder,
                // the folder itself included, and likes is always 0.
                page.forEach { repoId ->
                    body.put(
                        JSONObject().put("id", repoId).put("author", repoId.substringBefore('/'))
                            .put("downloads", File(root, repoId).walk().count()).put("likes", 0)
                            .put("siblings", siblings(repoId)),
                    )
                }
                if (offset + limit < matches.size) {
                    val next = "https://huggingface.co/api/models?${exchange.requestURI.rawQuery.orEmpty().replace(Regex("&?offset=\\d+"), "")}&offset=${offset + limit}"
                    exchange.responseHeaders.set("Link", "<$next>; rel=\"next\"")
                }
                exchange.reply(200, body.toString(), "application/json")
            }
            path.startsWith("/api/models/") -> {
                val repoId = path.removePrefix("/api/models/").trim('/')
                if (!File(root, repoId).isDirectory) return exchange.reply(404, "Repository not found")
                // Every repo is tagged only gguf, whatever files it holds.
                val body = JSONObject().put("id", repoId).put("author", repoId.substringBefore('/'))
                    .put("tags", JSONArray().put("gguf")).put("siblings", siblings(repoId))
                exchange.reply(200, body.toString(), "application/json")
            }
            "/resolve/main/" in path -> {
                // Only the main revision resolves; any other branch, tag or commit in the path
                // gets 404 here, where huggingface.co serves it.
                val repoId = path.substringBefore("/resolve/main/").trim('/')
                val file = File(File(root, repoId), path.substringAfter("/resolve/main/")).canonicalFile
                if (!file.path.startsWith(root.canonicalPath) || !file.isFile) return exchange.reply(404, "Entry not found")
                exchange.responseHeaders.set("Content-Type", "application/octet-stream")
                if (exchange.requestMethod == "HEAD") {
                    exchange.responseHeaders.set("Content-Length", file.length().toString())
                    exchange.sendResponseHeaders(200, -1)
                } else {
                    // A Range header is ignored: the whole file always goes out with 200, where
                    // huggingface.co answers a range with 206 and just those bytes.
                    exchange.sendResponseHeaders(200, file.length())
                    exchange.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
                }
            }
            else -> exchange.reply(404, "Not found")
        }
    }
}
