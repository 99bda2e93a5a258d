// Stand-in: not part of the app. The voice-pack file server: answers the sherpa-onnx release downloads the app asks
// github.com for (https://github.com/k2-fsa/sherpa-onnx/releases/download/<tag>/<file>) with the files under a folder
// on this machine, <root>/<tag>/<file>, through StandInServer.
package standin

import java.io.File

object VoicePackServer {
    private const val PREFIX = "/k2-fsa/sherpa-onnx/releases/download/"

    /** Serves the release files kept under [root] from now on. */
    fun serve(root: File) {
        StandInServer.route("github.com", PREFIX) { exchange ->
            val path = exchange.requestURI.path
            val file = File(root, path.removePrefix(PREFIX)).canonicalFile
            if (!path.startsWith(PREFIX) || !file.toPath().startsWith(root.canonicalFile.toPath()) || !file.isFile) {
                exchange.reply(404, "Not Found")
            } else {
                exchange.responseHeaders.set("Content-Type", "application/octet-stream")
                exchange.sendResponseHeaders(200, file.length())
                exchange.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
            }
        }
    }
}
