/*
 * Provides 4× image upscaling, either through a local native HTTP server process on port 8081 or
 * through an in-process bilinear scale followed by a sharpening filter. upscale chooses the path
 * from the device SoC name. On the native path it holds a mutex while it downloads the weights if
 * needed, starts the server, waits for its health endpoint, posts raw RGB bytes, and always stops
 * the process afterwards. Any exception on that path drops to the software filter. Weights are
 * stored per upscaler id under the models directory, next to a marker file that records the
 * variant suffix; a model the server rejects is swapped for the generic "min" variant and retried
 * once. The process handle and a bounded buffer of its output lines are shared between start-up,
 * the reader thread and error reporting.
 */
package com.veldafen.ai.data.diffusion.upscaler

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import com.veldafen.ai.data.diffusion.model.DiffusionModel
import com.veldafen.ai.data.diffusion.model.DiffusionPreferences
import com.veldafen.ai.data.diffusion.model.getDeviceSoc
import com.veldafen.ai.data.diffusion.model.normalizeSoc
import com.veldafen.ai.data.local.ImageStorageManager
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import engine.ImageEngine

/**
 * Manages the native upscaler process lifecycle (QNN runtime HTTP server),
 * downloads the upscaler weights from Hugging Face, and sends images for
 * 4× super-resolution.
 */
class LocalUpscalerManager(
    private val context: Context,
    private val okHttpClient: OkHttpClient,
    private val imageEngine: ImageEngine
) {

    private val preferences = DiffusionPreferences(context)

    /**
     * Handle of the running server process. ensureUpscalerBackendRunning sets it and stopProcess
     * clears it, and upscale calls both while holding the mutex.
     */
    private var nativeProcess: Process? = null

    /**
     * Used for both weight downloads and upscale posts; a single call, including reading the whole
     * body, is cut off after 180 s.
     */
    private val upscaleClient by lazy {
        okHttpClient.newBuilder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .callTimeout(180, TimeUnit.SECONDS)
            .build()
    }

    /**
     * One-second connect and read timeouts keep each health probe short, so the 15 s start-up loop
     * can poll roughly every 100 ms plus probe time.
     */
    private val healthClient by lazy {
        okHttpClient.newBuilder()
            .connectTimeout(1, TimeUnit.SECONDS)
            .readTimeout(1, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Serializes native upscales, so two concurrent upscale calls on this manager do not start,
     * use or stop the server at the same time.
     */
    private val mutex = Mutex()
    /**
     * Recent server output, filled by the reader thread and read for error messages; every access
     * synchronizes on the list itself. It holds at most 61 lines, because the oldest is removed
     * only when the size already exceeds 60, before the new line is appended.
     */
    private val outputLines = mutableListOf<String>()

    /**
     * Upscale a bitmap via the on-device QNN upscaler.
     * On non-Qualcomm devices, uses high-fidelity software 4x super-resolution.
     * The native HTTP server is started on demand and stopped after the request.
     */
    suspend fun upscale(
        bitmap: Bitmap,
        upscalerId: String = "upscaler_realistic",
        onProgress: (String) -> Unit = {}
    ): Bitmap = withContext(Dispatchers.IO) {
        // The SoC name is read on every call. Any normalized name not starting with SM, QCS, QCM
        // or SDM goes straight to the software filter, without touching the mutex or the network.
        val deviceSoc = Companion.deviceSoc
        if (!isQualcommSoc(deviceSoc)) {
            Log.i(TAG, "Device SoC ($deviceSoc) is non-Qualcomm. Using high-fidelity software 4x super-resolution.")
            onProgress("Upscaling (Software HD)...")
            return@withContext softwareSuperResolution(bitmap, 4f)
        }

        // Order matters: weights must exist before the server starts, and the finally block stops
        // the process after success and failure alike, so no server stays up between calls.
        mutex.withLock {
            try {
                val modelFile = downloadUpscalerIfNeeded(upscalerId, onProgress)
                onProgress("Starting upscaler...")
                ensureUpscalerBackendRunning()
                onProgress("Upscaling...")
                executeNativeUpscaleWithFallback(bitmap, modelFile, upscalerId, onProgress)
            } catch (e: Exception) {
                Log.w(TAG, "Native upscaling failed, falling back to software super-resolution: ${e.message}", e)
                onProgress("Upscaling (Software HD fallback)...")
                softwareSuperResolution(bitmap, 4f)
            } finally {
                stopProcess()
            }
        }
    }

    /**
     * Upscales the stored image at [imagePath] and saves the result in the images folder as
     * `<name>_upscaled_<time>.png`; the result is the new file's path. [imageEngine] is the chat's
     * engine, the one this manager holds and releases before it starts the native backend.
     */
    suspend fun enqueueUpscaleJob(
        imagePath: String,
        upscalerId: String,
        imageEngine: ImageEngine,
        onProgressMsg: (String) -> Unit
    ): Result<String> = withContext(Dispatchers.IO) {
        // A missing file, an undecodable image, or a failing upscale or save all become a failed
        // Result rather than a thrown exception.
        runCatching {
            val source = ImageStorageManager.resolveFile(context, imagePath)
                ?: throw IOException("Original image not found")
            val original = BitmapFactory.decodeFile(source.absolutePath)
                ?: throw IOException("Could not decode original image")
            val upscaled = upscale(original, upscalerId, onProgressMsg)
            // Only a name ending exactly in _upscaled is trimmed: cat_upscaled becomes
            // cat_upscaled_<millis>, while cat_upscaled_<t> becomes
            // cat_upscaled_<t>_upscaled_<millis>.
            val name = "${source.nameWithoutExtension.removeSuffix("_upscaled")}_upscaled_${System.currentTimeMillis()}"
            // Whatever saveBitmap returns becomes the success value of the Result.
            ImageStorageManager(context).saveBitmap(upscaled, name)
        }
    }

    /**
     * High-fidelity software-based 4x super-resolution simulator.
     * Provides excellent image sharpening and edge-enhancement using Unsharp Masking and Laplacian sharpening.
     */
    fun softwareSuperResolution(source: Bitmap, scale: Float = 4f): Bitmap {
        // Each side is scaled and truncated, with a floor of 1 pixel: 100×50 at scale 4 gives
        // 400×200, and a 1×1 source at scale 0.5 still gives 1×1.
        val scaledWidth = (source.width * scale).toInt().coerceAtLeast(1)
        val scaledHeight = (source.height * scale).toInt().coerceAtLeast(1)
        
        // 1. High-quality bilinear scaling
        val scaled = Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, true)
        
        val width = scaled.width
        val height = scaled.height
        // Pixels are read once into a flat row-major array, so pixel (x, y) sits at index y*width
        // + x.
        val pixels = IntArray(width * height)
        scaled.getPixels(pixels, 0, width, 0, 0, width, height)
        val resultPixels = IntArray(width * height)

        // 2. Laplacian sharpening kernel
        // Center: 5, Neighbors: -1
        for (y in 1 until height - 1) {
            // Precomputed row offsets let each of the four neighbours be found by adding or
            // subtracting from idx instead of recomputing y*width.
            val offset = y * width
            val offsetUp = (y - 1) * width
            val offsetDown = (y + 1) * width
            for (x in 1 until width - 1) {
                val idx = offset + x
                val p = pixels[idx]
                // Channels are unpacked with shifts and masks; the alpha byte of the pixel is not
                // read.
                val r = (p shr 16) and 0xFF
                val g = (p shr 8) and 0xFF
                val b = p and 0xFF

                val pUp = pixels[offsetUp + x]
                val rUp = (pUp shr 16) and 0xFF
                val gUp = (pUp shr 8) and 0xFF
                val bUp = pUp and 0xFF

                val pDown = pixels[offsetDown + x]
                val rDown = (pDown shr 16) and 0xFF
                val gDown = (pDown shr 8) and 0xFF
                val bDown = pDown and 0xFF

                val pLeft = pixels[idx - 1]
                val rLeft = (pLeft shr 16) and 0xFF
                val gLeft = (pLeft shr 8) and 0xFF
                val bLeft = pLeft and 0xFF

                val pRight = pixels[idx + 1]
                val rRight = (pRight shr 16) and 0xFF
                val gRight = (pRight shr 8) and 0xFF
                val bRight = pRight and 0xFF

                // Laplacian sharpening on R, G, B channels
                // center*5 - neighbors
                var newR = (r * 5 - (rUp + rDown + rLeft + rRight)).coerceIn(0, 255)
                var newG = (g * 5 - (gUp + gDown + gLeft + gRight)).coerceIn(0, 255)
                var newB = (b * 5 - (bUp + bDown + bLeft + bRight)).coerceIn(0, 255)

                // Blend back with original for a clean fidelity sharpening effect (alpha = 0.4)
                val alpha = 0.4f
                // Moves 40% of the way from the original value toward the sharpened one: for 120 →
                // 200 that is 120 + 0.4 × 80 = 152.
                newR = ((newR - r) * alpha + r).toInt().coerceIn(0, 255)
                newG = ((newG - g) * alpha + g).toInt().coerceIn(0, 255)
                newB = ((newB - b) * alpha + b).toInt().coerceIn(0, 255)

                // Alpha is forced to 255, so any transparency in the source is dropped from
                // interior pixels, while the copied border keeps the scaled pixels' alpha.
                resultPixels[idx] = (0xFF shl 24) or (newR shl 16) or (newG shl 8) or newB
            }
        }

        // Fill edges
        for (x in 0 until width) {
            // Top and bottom rows are copied first, then left and right columns; for a bitmap one
            // pixel high, both row writes hit the same row.
            resultPixels[x] = pixels[x]
            resultPixels[(height - 1) * width + x] = pixels[(height - 1) * width + x]
        }
        for (y in 0 until height) {
            resultPixels[y * width] = pixels[y * width]
            resultPixels[y * width + width - 1] = pixels[y * width + width - 1]
        }

        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(resultPixels, 0, width, 0, 0, width, height)
        
        // Clean up scaled bitmap to save RAM
        if (scaled != source && scaled != result) {
            scaled.recycle()
        }
        
        return result
    }

    /**
     * Downloads the upscaler weights from Hugging Face into
     * `models/[upscalerId]/upscaler.bin`. Returns the local file.
     */
    suspend fun downloadUpscalerIfNeeded(
        upscalerId: String,
        onProgress: (String) -> Unit = {}
    ): File = withContext(Dispatchers.IO) {
        // A cached file that passes isUpscalerDownloaded is returned at once. That check may
        // delete a copy whose marker names another suffix, which forces a fresh download.
        val upscalerFile = getUpscalerFile(upscalerId)
        if (isUpscalerDownloaded(upscalerId)) return@withContext upscalerFile

        // Choose the right suffix based on the device SoC
        val descriptor = DESCRIPTORS.firstOrNull { it.id == upscalerId } ?: DESCRIPTORS.first()
        val suffix = chipsetSuffix
        val chipsetUrl = "$BASE_HF_URL/${descriptor.relativePath}/upscaler_$suffix.bin"
        val minUrl = "$BASE_HF_URL/${descriptor.relativePath}/upscaler_min.bin"

        val modelDir = upscalerFile.parentFile ?: File(context.filesDir, "models/$upscalerId")
        // The directory is created before the move, so the rename or copy has a target.
        if (!modelDir.exists()) modelDir.mkdirs()

        // The download goes to a timestamped temp file in the cache, so an interrupted download
        // does not leave a partial file at the final path.
        val tempFile = File(context.cacheDir, "upscaler_${upscalerId}_${System.currentTimeMillis()}.tmp")
        onProgress("Downloading upscaler (8 MB)...")

        // The chipset-specific file is tried first. If it fails and the suffix is not already min,
        // the generic min file is fetched into the same temp file; opening it again truncates any
        // partial data.
        var downloaded = tryDownload(chipsetUrl, tempFile, onProgress)
        var finalSuffix = suffix
        if (!downloaded && suffix != "min") {
            downloaded = tryDownload(minUrl, tempFile, onProgress)
            finalSuffix = "min"
        }
        // A file under 100,000 bytes counts as a failed download, the same threshold
        // isUpscalerDownloaded uses.
        if (!downloaded || !tempFile.exists() || tempFile.length() < 100_000) {
            tempFile.delete()
            throw IOException("Failed to download upscaler weights ($suffix / min)")
        }

        if (upscalerFile.exists()) upscalerFile.delete()
        // renameTo can fail, for example across file systems, so the code falls back to copying
        // the file and removing the temp.
        if (!tempFile.renameTo(upscalerFile)) {
            tempFile.copyTo(upscalerFile, overwrite = true)
            tempFile.delete()
        }

        // Remember which variant was downloaded
        runCatching { getUpscalerMarkerFile(upscalerId).writeText(finalSuffix) }
        // The marker written just before holds the suffix actually fetched, which is "min" after a
        // fallback. A failed marker write is ignored, and without a marker the weights are treated
        // as current.
        upscalerFile
    }

    /**
     * Streams one URL into targetFile and reports success as a Boolean. HTTP errors, a missing
     * body and any exception all yield false instead of throwing.
     */
    private fun tryDownload(url: String, targetFile: File, onProgress: (String) -> Unit): Boolean {
        return runCatching {
            val request = Request.Builder().url(url).get().build()
            upscaleClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@use false
                val body = response.body ?: return@use false
                // contentLength is −1 when the size is unknown, and then no percentage is reported
                // at all.
                val total = body.contentLength()
                body.byteStream().use { input ->
                    FileOutputStream(targetFile).use { output ->
                        val buffer = ByteArray(32 * 1024)
                        var totalRead = 0L
                        var bytesRead: Int
                        while (input.read(buffer).also { bytesRead = it } != -1) {
                            output.write(buffer, 0, bytesRead)
                            totalRead += bytesRead
                            if (total > 0) {
                                // Example: 4,000,000 of 8,000,000 bytes read gives 50%. The
                                // callback fires once per 32 KB chunk, so the same percentage is
                                // reported many times.
                                val progress = ((totalRead * 100) / total).toInt()
                                onProgress("Downloading upscaler: $progress%")
                            }
                        }
                    }
                }
                true
            }
        }.getOrDefault(false)
    }

    /**
     * Stops the native upscaler process.
     */
    fun stopProcess() {
        // destroy asks the process to end, and if it is still alive after one second it is killed
        // forcibly. Any error there is ignored, so the handle is cleared regardless.
        nativeProcess?.let { process ->
            try {
                process.destroy()
                if (!process.waitFor(1, TimeUnit.SECONDS)) process.destroyForcibly()
            } catch (_: Exception) {
            }
            nativeProcess = null
        }
        // Wait briefly for port 8081 to be released
        var retries = 0
        // Runs even when no process is held, waiting up to 20 × 50 ms = 1 s while something still
        // accepts connections on 8081; it blocks the calling thread.
        while (isPortBound(8081) && retries < 20) {
            try {
                Thread.sleep(50)
            } catch (_: Exception) {
            }
            retries++
        }
    }

    /**
     * The path is <models dir>/<upscalerId>/upscaler.bin; it is only computed here, not created.
     */
    fun getUpscalerFile(upscalerId: String): File {
        val modelDir = File(DiffusionModel.getModelsDir(context), upscalerId)
        return File(modelDir, "upscaler.bin")
    }

    /**
     * Sibling text file holding the variant suffix that was downloaded.
     */
    private fun getUpscalerMarkerFile(upscalerId: String): File =
        File(File(DiffusionModel.getModelsDir(context), upscalerId), "upscaler.suffix")

    fun isUpscalerDownloaded(upscalerId: String): Boolean {
        val f = getUpscalerFile(upscalerId)
        if (!f.exists() || f.length() < 100_000) return false
        // If a marker exists for a different chipset, the cached model is stale
        val marker = getUpscalerMarkerFile(upscalerId)
        val expected = chipsetSuffix
        // Without a marker the file is accepted. A marker whose trimmed text differs from the
        // current chipset suffix deletes both files, so the next download call fetches again.
        if (marker.exists() && marker.readText().trim() != expected) {
            f.delete()
            marker.delete()
            return false
        }
        return true
    }

    private suspend fun ensureUpscalerBackendRunning() {
        // The early return needs both a live process handle and a successful /health reply, so a
        // server whose handle is not held here, or one that stopped answering, is not reused.
        if (nativeProcess?.isAlive == true && isBackendAlive()) return

        // The image engine is released first, ignoring any failure, and any held process is
        // stopped before the port wait below.
        runCatching { imageEngine.release() }
        stopProcess()

        // Wait for port 8081 to become free before binding again
        var retries = 0
        // Polls up to 25 × 100 ms = 2.5 s, then always waits another 200 ms.
        while (isPortBound(8081) && retries < 25) {
            delay(100)
            retries++
        }
        delay(200) // native server teardown settle

        val runtimeDir = prepareRuntimeDir()

        val nativeLibDir = context.applicationInfo.nativeLibraryDir
        // The server binary ships as a .so in the app's native library directory and is made
        // readable and executable for its owner before launch.
        val executable = File(nativeLibDir, "libstable_diffusion_core.so")
        if (!executable.exists()) {
            throw IOException("Native executable not found in $nativeLibDir")
        }
        executable.setReadable(true, true)
        executable.setExecutable(true, true)

        // Arguments select upscaler mode, the extracted runtime library directory and the fixed
        // port 8081 that every URL in this class uses.
        val command = listOf(
            executable.absolutePath,
            "--upscaler_mode",
            "--lib_dir", runtimeDir.absolutePath,
            "--port", "8081"
        )

        // Library search paths for the native process, including the vendor EGL driver directory
        val envVars = mutableMapOf<String, String>()
        val ldPaths = mutableListOf<String>()
        ldPaths.add(nativeLibDir)
        ldPaths.add(runtimeDir.absolutePath)
        ldPaths.add("/system/lib64")
        ldPaths.add("/vendor/lib64")
        ldPaths.add("/vendor/lib64/egl")

        try {
            val eglDriverFile = File("/system/vendor/lib64/egl/libGLES_mali.so")
            if (eglDriverFile.exists()) {
                val canonicalPath = eglDriverFile.canonicalPath
                // Takes the second-to-last path segment, which names the directory holding the
                // resolved driver: a canonical path /a/b/c/x.so yields c, which is then added
                // under both /vendor/lib64 and /vendor/lib64/egl unless already present.
                val realDriverDir = canonicalPath.split("/").getOrNull(canonicalPath.split("/").size - 2)
                if (realDriverDir != null) {
                    for (realDriverPath in listOf("/vendor/lib64/$realDriverDir", "/vendor/lib64/egl/$realDriverDir")) {
                        if (!ldPaths.contains(realDriverPath)) ldPaths.add(realDriverPath)
                    }
                }
            }
        } catch (_: Exception) {
            // Ignore path resolution exceptions
        }
        // Paths are joined with ':' for the dynamic linker, while ADSP_LIBRARY_PATH uses ';' with
        // the runtime directory first.
        envVars["LD_LIBRARY_PATH"] = ldPaths.joinToString(":")
        envVars["DSP_LIBRARY_PATH"] = runtimeDir.absolutePath
        envVars["ADSP_LIBRARY_PATH"] = "${runtimeDir.absolutePath};/system/lib/rfsa/adsp;/vendor/lib/rfsa/adsp;/dsp"

        Log.i(TAG, "Starting upscaler backend: ${command.joinToString(" ")}")

        // The process runs from the native library directory and merges stderr into stdout, so the
        // single reader thread below sees all of its output.
        val processBuilder = ProcessBuilder(command)
            .directory(File(nativeLibDir))
            .redirectErrorStream(true)
            .apply { environment().putAll(envVars) }

        val process = processBuilder.start()
        nativeProcess = process
        // Output from any earlier run is dropped, so error messages describe this process only.
        synchronized(outputLines) { outputLines.clear() }

        // Collect the native process output, keeping only the most recent lines
        Thread {
            // The daemon thread ends when the stream closes or errors, which follows process exit,
            // and being a daemon it does not keep the JVM alive.
            try {
                BufferedReader(process.inputStream.reader(Charsets.UTF_8), 8192).use { reader ->
                    while (true) {
                        val line = reader.readLine() ?: break
                        Log.i(TAG, "Native: $line")
                        synchronized(outputLines) {
                            if (outputLines.size > 60) outputLines.removeAt(0)
                            outputLines += line
                        }
                    }
                }
            } catch (_: Exception) {
            }
        }.apply { isDaemon = true }.start()

        // Start-up succeeds on the first healthy probe within 15 s. If the process exits first,
        // its exit code and buffered output form the error; otherwise a timeout is thrown.
        val startTime = System.currentTimeMillis()
        val timeout = 15_000L
        while (System.currentTimeMillis() - startTime < timeout) {
            if (isBackendAlive()) {
                Log.i(TAG, "Upscaler backend is healthy and responding on port 8081")
                return
            }
            if (!process.isAlive) {
                val exitCode = process.exitValue()
                val outputStr = synchronized(outputLines) { outputLines.joinToString("\n") }
                throw IOException("Upscaler backend failed (exit $exitCode):\n$outputStr")
            }
            delay(100)
        }
        throw IOException("Timeout waiting for upscaler backend on port 8081")
    }

    /**
     * Attempts the native NPU upscale, and if the hardware rejects the model (incompatible model error),
     * automatically deletes the failed model, downloads the universal model (upscaler_min.bin),
     * and retries.
     */
    private suspend fun executeNativeUpscaleWithFallback(
        bitmap: Bitmap,
        modelFile: File,
        upscalerId: String,
        onProgress: (String) -> Unit
    ): Bitmap {
        // Only errors whose message contains one of two fixed phrases trigger the model swap; all
        // others are rethrown unchanged to upscale's catch.
        return try {
            performNativeUpscaleRequest(bitmap, modelFile, onProgress)
        } catch (e: Exception) {
            val msg = e.message ?: ""
            if (msg.contains("Failed to initialize upscaler model") || msg.contains("Server Err")) {
                Log.w(TAG, "Native upscaler model rejected by NPU. Attempting fallback to universal upscaler_min.bin...")
                
                // Remove the rejected model
                modelFile.delete()
                // The rejected weights and their marker are removed before the fallback download,
                // so even if that download fails the next call starts without them.
                kotlin.runCatching { getUpscalerMarkerFile(upscalerId).delete() }
                
                // Download the universal model
                val descriptor = DESCRIPTORS.firstOrNull { it.id == upscalerId } ?: DESCRIPTORS.first()
                val universalUrl = "$BASE_HF_URL/${descriptor.relativePath}/upscaler_min.bin"
                val tempFile = File(context.cacheDir, "upscaler_${upscalerId}_min_${System.currentTimeMillis()}.tmp")
                
                onProgress("Downloading universal upscaler...")
                // The min file goes through its own timestamped temp file to the same path as the
                // rejected model. If this download fails, the original error is rethrown.
                if (tryDownload(universalUrl, tempFile, onProgress)) {
                    if (modelFile.exists()) modelFile.delete()
                    if (!tempFile.renameTo(modelFile)) {
                        tempFile.copyTo(modelFile, overwrite = true)
                        tempFile.delete()
                    }
                    // ensureUpscalerBackendRunning returns at once if the server is still healthy;
                    // the new weights reach the server through the X-Upscaler-Path header of the
                    // retry. A second failure is not caught here.
                    runCatching { getUpscalerMarkerFile(upscalerId).writeText("min") }
                    
                    // Relaunch native backend with the new model file
                    ensureUpscalerBackendRunning()
                    
                    // Retry upscale
                    performNativeUpscaleRequest(bitmap, modelFile, onProgress)
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }
    }

    private fun performNativeUpscaleRequest(
        bitmap: Bitmap,
        modelFile: File,
        onProgress: (String) -> Unit
    ): Bitmap {
        val startTime = System.currentTimeMillis()
        val width = bitmap.width
        val height = bitmap.height
        val rgbPixels = IntArray(width * height)
        bitmap.getPixels(rgbPixels, 0, width, 0, 0, width, height)
        // Packs each ARGB pixel into 3 bytes in R, G, B order and drops alpha, so a 512×512 bitmap
        // becomes 786,432 bytes.
        val rgbBytes = ByteArray(width * height * 3)
        for (i in rgbPixels.indices) {
            val p = rgbPixels[i]
            rgbBytes[i * 3] = ((p shr 16) and 0xFF).toByte()
            rgbBytes[i * 3 + 1] = ((p shr 8) and 0xFF).toByte()
            rgbBytes[i * 3 + 2] = (p and 0xFF).toByte()
        }
        // The body carries no size information of its own, so the width and height headers are the
        // only dimensions sent with the raw bytes.
        val request = Request.Builder()
            .url("http://127.0.0.1:8081/upscale")
            .header("X-Image-Width", width.toString())
            .header("X-Image-Height", height.toString())
            .header("X-Upscaler-Path", modelFile.absolutePath)
            .header("X-Use-OpenCL", "false")
            .post(rgbBytes.toRequestBody("application/octet-stream".toMediaType()))
            .build()

        upscaleClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                // The error body, or the status code if there is none, is logged together with the
                // last 10 buffered server lines. Only the body text goes into the exception, and
                // that text is what executeNativeUpscaleWithFallback matches on.
                val errBody = response.body?.string() ?: "HTTP ${response.code}"
                val logDump = synchronized(outputLines) {
                    outputLines.takeLast(10).joinToString("\n")
                }
                Log.e(TAG, "Upscale failed with code ${response.code}: $errBody\nNative logs:\n$logDump")
                throw IOException("Upscale failed: $errBody")
            }
            val bytes = response.body?.bytes() ?: throw IOException("Empty upscale response from backend")
            // The reply is decoded as an encoded image, not raw RGB, and a null from the decoder
            // becomes an IOException.
            val result = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                ?: throw IOException("Failed to decode upscaled image")
            val nativeElapsed = System.currentTimeMillis() - startTime
            Log.i(TAG, "Upscale completed in ${nativeElapsed}ms, result size: ${result.width}x${result.height}")
            onProgress("Upscale complete")
            return result
        }
    }

    private fun prepareRuntimeDir(): File {
        // Extracted libraries live in files/runtime_libs, which is passed as --lib_dir and as the
        // DSP search paths.
        val runtimeDir = File(context.filesDir, "runtime_libs")
        if (!runtimeDir.exists()) {
            runtimeDir.mkdirs()
        }

        // Extract QNN runtime libraries from QNN assets to the internal runtime directory.
        // This ensures the native Stable Diffusion native process can link against them.
        try {
            val assetFiles = context.assets.list("qnnlibs")
            if (assetFiles != null) {
                for (fileName in assetFiles) {
                    val targetFile = File(runtimeDir, fileName)
                    // Copy only if it doesn't exist or size has changed
                    val shouldCopy = !targetFile.exists() || targetFile.length() != context.assets.open("qnnlibs/$fileName").use { it.available().toLong() }
                    
                    if (shouldCopy) {
                        context.assets.open("qnnlibs/$fileName").use { input ->
                            FileOutputStream(targetFile).use { output ->
                                input.copyTo(output)
                            }
                        }
                        Log.d(TAG, "Copied $fileName from assets to runtime directory")
                    }
                    // Every listed file is made readable and executable for its owner, whether it
                    // was copied on this call or not.
                    targetFile.setReadable(true, true)
                    targetFile.setExecutable(true, true)
                }
            }
            Log.i(TAG, "Runtime libs prepared: ${runtimeDir.listFiles()?.size} files")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to prepare QNN runtime libraries from assets", e)
        }

        runtimeDir.setReadable(true, true)
        runtimeDir.setExecutable(true, true)
        return runtimeDir
    }

    /**
     * Any exception, including a refused connection or the one-second timeout, means not alive;
     * only a 2xx reply counts as alive.
     */
    private fun isBackendAlive(): Boolean {
        return try {
            val request = Request.Builder()
                .url("http://127.0.0.1:8081/health")
                .get()
                .build()
            healthClient.newCall(request).execute().use { it.isSuccessful }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * A TCP connect that succeeds within 200 ms counts as bound, and refusal or a timeout counts
     * as free. The socket is closed right away.
     */
    private fun isPortBound(port: Int): Boolean {
        return try {
            Socket().use { socket ->
                socket.connect(InetSocketAddress("127.0.0.1", port), 200)
                true
            }
        } catch (e: Exception) {
            false
        }
    }

    companion object {
        private const val TAG = "LocalUpscalerManager"
        private const val BASE_HF_URL = "https://huggingface.co/example-user/upscaler/resolve/main"

        /**
         * Each id here is a value callers pass as upscalerId, and relativePath is the folder
         * segment in the download URL.
         */
        val DESCRIPTORS = listOf(
            UpscalerDescriptor(
                id = "upscaler_realistic",
                name = "4x UltraSharp (Realistic)",
                description = "Ultra-detailed 4x upscaling, ideal for photography and realistic styles",
                relativePath = "4x_UltraSharpV2_Lite"
            ),
            UpscalerDescriptor(
                id = "upscaler_anime",
                name = "RealESRGAN (Anime)",
                description = "Clean 4x upscaling tuned for anime, digital art, and illustrations",
                relativePath = "realesrgan_x4plus_anime_6b"
            )
        )

        /**
         * Picks the native path by prefix of the normalized SoC name: SM, QCS, QCM or SDM.
         */
        fun isQualcommSoc(rawSoc: String = deviceSoc): Boolean {
            val soc = normalizeSoc(rawSoc)
            return soc.startsWith("SM") || soc.startsWith("QCS") || soc.startsWith("QCM") || soc.startsWith("SDM")
        }

        /**
         * A getter, so the SoC name is read again on every access rather than cached.
         */
        val deviceSoc: String get() = getDeviceSoc()

        /** Map the device SoC to the closest model variant suffix. */
        val chipsetSuffix: String
            get() {
                // Only the listed names get a chip suffix. SM8475 shares 8gen1 with SM8450, and
                // SM8550P maps to 8gen2, while an unlisted name such as SDM845 passes
                // isQualcommSoc but gets min.
                val soc = normalizeSoc(deviceSoc)
                return when {
                    soc == "SM8450" -> "8gen1"
                    soc == "SM8475" -> "8gen1"
                    soc == "SM8550" -> "8gen2"
                    soc == "SM8650" -> "8gen3"
                    soc == "SM8750" -> "8gen4"
                    soc == "SM8550P" -> "8gen2"
                    soc == "SM8650P" -> "8gen3"
                    soc == "SM8750P" -> "8gen4"
                    soc == "QCM8550" -> "8gen2"
                    soc == "QCS8550" -> "8gen2"
                    else -> "min"
                }
            }
    }
}
