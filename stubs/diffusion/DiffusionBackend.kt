// Stand-in: not part of the app. It stands in for the native diffusion backend, the executable
// nativeLibraryDir/libstable_diffusion_core.so that BackendService, LocalDiffusionEngineImpl and
// LocalUpscalerManager start as a process serving HTTP on 127.0.0.1:8081. install() writes that file as a
// small script that runs main() below on this JVM's class path; main() answers GET /health, POST /generate
// (server-sent progress events, then a PNG computed from prompt, seed and size) and, with --upscaler_mode,
// POST /upscale (the raw RGB input scaled 4x, as a PNG).
package standin.diffusion

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.Base64
import javax.imageio.ImageIO

object DiffusionBackend {
    const val EXECUTABLE_NAME = "libstable_diffusion_core.so"

    /** Writes the backend executable into [nativeLibDir] (the app's nativeLibraryDir). */
    fun install(nativeLibDir: File): File {
        nativeLibDir.mkdirs()
        val java = File(System.getProperty("java.home"), "bin/java").absolutePath
        val script = File(nativeLibDir, EXECUTABLE_NAME)
        script.writeText(
            "#!/bin/sh\nexec '$java' -Djava.awt.headless=true -cp '${System.getProperty("java.class.path")}' " +
                "standin.diffusion.DiffusionBackendKt \"$@\"\n"
        )
        script.setExecutable(true)
        return script
    }
}

/** The backend's RGB image for [prompt] and [seed]: the same inputs give the same pixels. */
fun renderImage(prompt: String, seed: Long, width: Int, height: Int): BufferedImage {
    val random = java.util.Random(seed * 31 + prompt.hashCode())
    val coefficients = IntArray(9) { random.nextInt(512) - 256 }
    val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
    for (y in 0 until height) for (x in 0 until width) {
        val channel = { i: Int -> ((coefficients[i] * x / 64 + coefficients[i + 1] * y / 64 + coefficients[i + 2]) and 0xFF) }
        image.setRGB(x, y, (channel(0) shl 16) or (channel(3) shl 8) or channel(6))
    }
    return image
}

fun pngBytes(image: BufferedImage): ByteArray =
    ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()

fun main(args: Array<String>) {
    // Flags other than --port, --upscaler_mode, --model_dir and --type are accepted and ignored.
    val option = { name: String -> args.indexOf(name).takeIf { it >= 0 }?.let { args.getOrNull(it + 1) } }
    val port = option("--port")?.toInt() ?: 8081
    val upscalerMode = "--upscaler_mode" in args
    val modelDir = option("--model_dir")?.let(::File)
    // Only tokenizer.json is checked in the model directory; no other model file is opened or
    // read.
    if (!upscalerMode && (modelDir == null || !File(modelDir, "tokenizer.json").isFile)) {
        println("ERROR: File not found: ${modelDir?.absolutePath}/tokenizer.json")
        System.exit(1)
    }
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    server.createContext("/health") { it.send(200, "ok".toByteArray(), "text/plain") }
    if (upscalerMode) server.createContext("/upscale", ::upscale) else server.createContext("/generate", ::generate)
    server.start()
    println("Backend (${option("--type") ?: "upscaler"}) listening on 127.0.0.1:$port")
}

private fun HttpExchange.send(status: Int, body: ByteArray, contentType: String) {
    responseHeaders.set("Content-Type", contentType)
    sendResponseHeaders(status, body.size.toLong())
    responseBody.use { it.write(body) }
}

private fun generate(exchange: HttpExchange) {
    val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
    val prompt = jsonString(body, "prompt")
    val seed = jsonNumber(body, "seed")?.toLong() ?: 0L
    val width = jsonNumber(body, "width")?.toInt() ?: 512
    val height = jsonNumber(body, "height")?.toInt() ?: 512
    val steps = jsonNumber(body, "steps")?.toInt() ?: 20
    exchange.responseHeaders.set("Content-Type", "text/event-stream")
    exchange.sendResponseHeaders(200, 0)
    exchange.responseBody.bufferedWriter().use { out ->
        if (width <= 0 || height <= 0) {
            out.write("data: {\"type\":\"error\",\"message\":\"Invalid size ${width}x$height\"}\n\n")
            return
        }
        // The progress events are written back to back, with no work done between steps.
        for (step in 1..steps) {
            out.write("data: {\"type\":\"progress\",\"step\":$step,\"total_steps\":$steps}\n\n")
            out.flush()
        }
        val png = Base64.getEncoder().encodeToString(pngBytes(renderImage(prompt, seed, width, height)))
        out.write(
            "data: {\"type\":\"complete\",\"image\":\"$png\",\"format\":\"png\",\"seed\":$seed," +
                "\"width\":$width,\"height\":$height}\n\n"
        )
    }
}

private fun upscale(exchange: HttpExchange) {
    val width = exchange.requestHeaders.getFirst("X-Image-Width")?.toIntOrNull() ?: 0
    val height = exchange.requestHeaders.getFirst("X-Image-Height")?.toIntOrNull() ?: 0
    // The weights file only has to exist; its contents are never read.
    val weights = exchange.requestHeaders.getFirst("X-Upscaler-Path")?.let(::File)
    val rgb = exchange.requestBody.readBytes()
    if (weights == null || !weights.isFile) {
        exchange.send(500, "Failed to initialize upscaler model".toByteArray(), "text/plain")
        return
    }
    if (width <= 0 || height <= 0 || rgb.size < width * height * 3) {
        exchange.send(400, "Bad image size".toByteArray(), "text/plain")
        return
    }
    // Each input pixel is copied into a 4 by 4 block, so a 2x1 input of 6 bytes gives an 8x4 PNG.
    val scaled = BufferedImage(width * 4, height * 4, BufferedImage.TYPE_INT_RGB)
    for (y in 0 until height * 4) for (x in 0 until width * 4) {
        val i = ((y / 4) * width + x / 4) * 3
        val pixel = ((rgb[i].toInt() and 0xFF) shl 16) or ((rgb[i + 1].toInt() and 0xFF) shl 8) or (rgb[i + 2].toInt() and 0xFF)
        scaled.setRGB(x, y, pixel)
    }
    exchange.send(200, pngBytes(scaled), "image/png")
}

/** The string value of [key] in a flat JSON object, escapes undone; "" when absent. */
private fun jsonString(json: String, key: String): String {
    val start = json.indexOf("\"$key\":").takeIf { it >= 0 } ?: return ""
    var i = json.indexOf('"', start + key.length + 3) + 1
    val out = StringBuilder()
    while (i < json.length && json[i] != '"') {
        if (json[i] == '\\') {
            val next = json[i + 1]
            when (next) {
                'n' -> out.append('\n')
                't' -> out.append('\t')
                'u' -> { out.append(json.substring(i + 2, i + 6).toInt(16).toChar()); i += 4 }
                else -> out.append(next)
            }
            i += 2
        } else {
            out.append(json[i++])
        }
    }
    return out.toString()
}

private fun jsonNumber(json: String, key: String): String? =
    Regex("\"$key\":\\s*(-?[0-9.]+)").find(json)?.groupValues?.get(1)
