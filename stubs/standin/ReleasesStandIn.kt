// Stand-in: not part of the app. GitHub Releases for the app's self-update (AppUpdateManagerImpl): the releases list
// and latest release of a repository on api.github.com (with ETag / If-None-Match), and the release assets on
// github.com (/<owner>/<repo>/releases/download/<tag>/<name>). Each asset's size and "sha256:" digest are computed from
// the bytes published with it.
package standin

import com.sun.net.httpserver.HttpExchange
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import java.security.MessageDigest
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object ReleasesStandIn {
    private const val API_HOST = "api.github.com"
    private const val DOWNLOAD_HOST = "github.com"

    private class Release(val tag: String, val body: String, val publishedAt: String, val assets: Map<String, ByteArray>)

    /** "owner/repo" to its releases, newest first. */
    private val repositories = ConcurrentHashMap<String, CopyOnWriteArrayList<Release>>()

    /** Publishes release [tag] of [repository] ("owner/repo") with release notes [body] and one asset. */
    fun publish(repository: String, tag: String, body: String, assetName: String, asset: ByteArray) {
        repositories.getOrPut(repository) { CopyOnWriteArrayList() }
            .add(0, Release(tag, body, Instant.now().toString(), mapOf(assetName to asset)))
        start()
    }

    /** Serves the releases API and the asset downloads from now on. */
    fun start() {
        StandInServer.route(API_HOST, ::serveApi)
        StandInServer.route(DOWNLOAD_HOST, ::serveDownload)
    }

    /** Forgets every published release. */
    fun clear() = repositories.clear()

    /** The asset's download URL, as GitHub gives it in `browser_download_url`. */
    fun assetUrl(repository: String, tag: String, assetName: String) =
        "https://$DOWNLOAD_HOST/$repository/releases/download/$tag/$assetName"

    // GET /repos/<owner>/<repo>/releases and /repos/<owner>/<repo>/releases/latest
    private fun serveApi(exchange: HttpExchange) {
        val parts = exchange.requestURI.path.trim('/').split('/')
        if (parts.size !in 4..5 || parts[0] != "repos" || parts[3] != "releases" || (parts.size == 5 && parts[4] != "latest")) {
            return exchange.reply(404, """{"message":"Not Found"}""", "application/json")
        }
        val repository = "${parts[1]}/${parts[2]}"
        val releases = repositories[repository].orEmpty()
        val json = if (parts.size == 5) {
            releases.firstOrNull()?.let { releaseJson(repository, it) }
                ?: return exchange.reply(404, """{"message":"Not Found"}""", "application/json")
        } else {
            buildJsonArray { releases.forEach { add(releaseJson(repository, it)) } }
        }.toString()
        val etag = "W/\"${sha256(json.toByteArray()).take(32)}\""
        exchange.responseHeaders.set("ETag", etag)
        if (exchange.requestHeaders.getFirst("If-None-Match") == etag) return exchange.reply(304, ByteArray(0), "application/json")
        exchange.reply(200, json, "application/json; charset=utf-8")
    }

    private fun releaseJson(repository: String, release: Release): JsonObject = buildJsonObject {
        put("tag_name", release.tag)
        put("name", release.tag)
        put("body", release.body)
        put("draft", false)
        put("prerelease", false)
        put("published_at", release.publishedAt)
        putJsonArray("assets") {
            release.assets.forEach { (name, bytes) ->
                addJsonObject {
                    put("name", name)
                    put("size", bytes.size)
                    put("content_type", "application/vnd.android.package-archive")
                    put("digest", "sha256:${sha256(bytes)}")
                    put("browser_download_url", assetUrl(repository, release.tag, name))
                }
            }
        }
    }

    // GET /<owner>/<repo>/releases/download/<tag>/<name>
    private fun serveDownload(exchange: HttpExchange) {
        val parts = exchange.requestURI.path.trim('/').split('/')
        val asset = if (parts.size == 6 && parts[2] == "releases" && parts[3] == "download") {
            repositories["${parts[0]}/${parts[1]}"].orEmpty().firstOrNull { it.tag == parts[4] }?.assets?.get(parts[5])
        } else {
            null
        }
        if (asset == null) exchange.reply(404, "Not Found") else exchange.reply(200, asset, "application/octet-stream")
    }

    private fun sha256(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
}
