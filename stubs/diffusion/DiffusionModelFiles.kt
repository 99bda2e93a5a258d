// Stand-in: not part of the app. It stands in for the Hugging Face file downloads of the image models
// (https://huggingface.co/<owner>/<repo>/resolve/main/...): a model archive (.zip) holds the files the
// app checks for (tokenizer.json, the UNet and the VAE decoder), with contents computed from the archive
// name; an upscaler's weights (upscaler_*.bin) are 256 KiB computed from the path. Other paths get 404.
package standin.diffusion

import com.sun.net.httpserver.HttpExchange
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import standin.StandInServer
import standin.reply

object DiffusionModelFiles {
    /** Paths served so far, in order (a test reads it to see what the app fetched). */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    fun serve() {
        // The image models' repositories; the rest of huggingface.co is the GGUF stand-in's.
        StandInServer.route("huggingface.co", "/model-publisher/", ::handle)
        StandInServer.route("huggingface.co", "/example-user/", ::handle)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        requests += path
        val name = path.substringAfterLast('/')
        when {
            "/resolve/main/" !in path -> exchange.reply(404, "Not found: $path")
            name.endsWith(".zip") -> exchange.reply(200, modelArchive(name), "application/zip")
            name.startsWith("upscaler_") && name.endsWith(".bin") ->
                exchange.reply(200, bytesFrom(path, 256 * 1024), "application/octet-stream")
            else -> exchange.reply(404, "Not found: $path")
        }
    }

    private fun modelArchive(name: String): ByteArray {
        // NPU archives (…_qnn…) carry .bin parts, CPU archives .mnn ones.
        val extension = if ("_qnn" in name) ".bin" else ".mnn"
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            val folder = name.removeSuffix(".zip") + "/"
            zip.putNextEntry(ZipEntry(folder + "tokenizer.json"))
            zip.write("{\"model\":\"${name.removeSuffix(".zip")}\"}".toByteArray())
            for (part in listOf("unet", "clip", "vae_decoder")) {
                zip.putNextEntry(ZipEntry(folder + part + extension))
                zip.write(bytesFrom(name + part, 4096))
            }
        }
        return out.toByteArray()
    }

    private fun bytesFrom(seed: String, size: Int): ByteArray =
        java.util.Random(seed.hashCode().toLong()).let { random -> ByteArray(size).also(random::nextBytes) }
}
