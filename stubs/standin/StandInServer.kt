// Stand-in: not part of the app. One small HTTPS server on this machine (127.0.0.1:443) that answers for the outside
// hosts the app calls (Hugging Face, GitHub, Supabase, Lemon Squeezy, cloud AI providers). stubs/tls/hosts sends those
// host names here and stubs/tls/standin-trust.p12 lets the app's HTTPS trust the server's certificate (see README).
// Each stand-in registers a handler for its host (and path prefix); requests are dispatched by their Host header.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.function.Consumer
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StandInServer {
    private const val PASSWORD = "standin"

    // Kept in the JVM's system properties, so that every Robolectric sandbox (each loads this class anew) shares the
    // one server and its routes.
    @Suppress("UNCHECKED_CAST")
    private val handlers = System.getProperties().computeIfAbsent("standin.handlers") {
        ConcurrentHashMap<String, Consumer<HttpExchange>>()
    } as MutableMap<String, Consumer<HttpExchange>>

    /** Serves [host] with [handler] from now on, starting the server on first use. */
    fun route(host: String, handler: (HttpExchange) -> Unit) = route(host, "/", handler)

    /** Serves the paths of [host] under [pathPrefix] with [handler]; the longest matching prefix wins. */
    fun route(host: String, pathPrefix: String, handler: (HttpExchange) -> Unit) {
        handlers["$host $pathPrefix"] = Consumer(handler)
        System.getProperties().computeIfAbsent("standin.server") { start() }
    }

    private fun start(): HttpsServer {
        val keyStore = KeyStore.getInstance("PKCS12")
        File(tlsDir(), "standin.p12").inputStream().use { keyStore.load(it, PASSWORD.toCharArray()) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keys.init(keyStore, PASSWORD.toCharArray())
        val tls = SSLContext.getInstance("TLS")
        tls.init(keys.keyManagers, null, null)
        return HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(tls)
            executor = Executors.newCachedThreadPool()
            createContext("/") { exchange ->
                val host = exchange.requestHeaders.getFirst("Host")?.substringBefore(':').orEmpty()
                try {
                    val path = exchange.requestURI.path
                    val handler = handlers.entries
                        .filter { (key, _) -> key.substringBefore(' ') == host && path.startsWith(key.substringAfter(' ')) }
                        .maxByOrNull { (key, _) -> key.length }?.value
                    if (handler == null) exchange.reply(404, "No stand-in for $host") else handler.accept(exchange)
                } catch (e: Exception) {
                    exchange.reply(500, e.toString())
                } finally {
                    exchange.close()
                }
            }
            start()
        }
    }

    /** stubs/tls, found from the working directory (the project root under Maven) or the stubs.tls property. */
    private fun tlsDir(): File = File(System.getProperty("stubs.tls") ?: "stubs/tls")
}

/** Sends [body] with [status] and the given content type. */
fun HttpExchange.reply(status: Int, body: String, contentType: String = "text/plain; charset=utf-8") =
    reply(status, body.toByteArray(), contentType)

fun HttpExchange.reply(status: Int, body: ByteArray, contentType: String) {
    responseHeaders.set("Content-Type", contentType)
    sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
    if (body.isNotEmpty()) responseBody.use { it.write(body) }
}
