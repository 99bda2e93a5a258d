package com.veldafen.ai.data.engine

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.util.Log
import com.veldafen.ai.data.diffusion.model.DiffusionModel
import com.veldafen.ai.data.diffusion.model.DiffusionPreferences
import com.veldafen.ai.data.diffusion.repository.DiffusionModelRepository
import com.veldafen.ai.data.diffusion.service.BackendService
import com.veldafen.ai.data.diffusion.upscaler.LocalUpscalerManager
import com.veldafen.ai.domain.model.DiffusionModelCatalog
import com.veldafen.ai.domain.model.DiffusionSampleMethod
import com.veldafen.ai.domain.model.ImageGenerationParams
import engine.ImageEngine
import app.engine.jobs.LocalDiffusionGenerateFlow
import com.veldafen.ai.data.local.ImageStorageManager
import com.veldafen.ai.domain.model.ImageChatSettings
import com.veldafen.ai.domain.model.ImageGenerationEvent
import com.veldafen.ai.presentation.image.ImageGeneratorUiState
import java.util.UUID
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.sync.Mutex
import okhttp3.OkHttpClient
import okhttp3.Request
import javax.inject.Provider

/**
 * The upscaler manager comes through a Provider, so an instance is only obtained when
 * stopBackendProcess calls get() to stop its process.
 */
class LocalDiffusionEngineImpl(
    val context: Context,
    private val modelRepository: DiffusionModelRepository,
    val okHttpClient: OkHttpClient,
    private val localUpscalerManager: Provider<LocalUpscalerManager>
) : ImageEngine {

    /**
     * Read by resolveModelId for lastModelId when the params carry no model path.
     */
    val preferences = DiffusionPreferences(context)

    /**
     * Zero read and write timeouts mean OkHttp never times out those phases, so long streaming
     * responses are not cut off; newBuilder reuses the shared client's connection pool and
     * dispatcher.
     */
    val sseClient by lazy {
        okHttpClient.newBuilder()
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .writeTimeout(0, TimeUnit.MILLISECONDS)
            .build()
    }

    /**
     * The 200 ms limits make a probe against a dead or busy port fail fast, which keeps the reuse
     * check and the startup polling loop responsive.
     */
    private val healthClient by lazy {
        okHttpClient.newBuilder()
            .connectTimeout(200, TimeUnit.MILLISECONDS)
            .readTimeout(200, TimeUnit.MILLISECONDS)
            .writeTimeout(200, TimeUnit.MILLISECONDS)
            .build()
    }

    /**
     * Handle to the current backend child; set right after start and cleared by
     * stopBackendProcess.
     */
    private var nativeProcess: Process? = null
    /**
     * Set only once the backend has answered /health, so currentModelPath and isModelLoaded report
     * a model that is actually serving.
     */
    private var loadedModelId: String? = null
    /**
     * Set as soon as the process starts, together with activeResolution; both are used to decide
     * whether the running backend can be reused.
     */
    private var activeModelId: String? = null
    private var activeResolution: Pair<Int, Int>? = null
    /**
     * Raised by stopBackendProcess so the startup loop does not report an intended shutdown as a
     * crash; cleared after each new launch.
     */
    private var stopping = false
    val mutex = Mutex()

    companion object {
        private const val TAG = "LocalDiffusionEngine"
        // 16 * 1024 = 16384 characters; the log file is trimmed to this size only when a startup
        // marker is written, not on each appended line.
        private const val MAX_BACKEND_LOG_CHARS = 16 * 1024
    }

    // Upscales the bitmap and applies a light sharpening pass; border pixels are copied unchanged.
    fun enhanceBitmapQuality(source: Bitmap, scaleFactor: Float = 2.0f): Bitmap {
        // Example: a 512x768 source at 2.0 becomes 1024x1536; coerceAtLeast(1) keeps a very small
        // factor from producing a zero dimension.
        val scaledWidth = (source.width * scaleFactor).toInt().coerceAtLeast(1)
        val scaledHeight = (source.height * scaleFactor).toInt().coerceAtLeast(1)

        val upscaled = Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, true)

        val width = upscaled.width
        val height = upscaled.height
        val pixels = IntArray(width * height)
        upscaled.getPixels(pixels, 0, width, 0, 0, width, height)

        val enhanced = IntArray(pixels.size)
        // Fraction of the sharpened value blended back into the original pixel.
        val strength = 0.35f

        // Interior pixels only, because each one needs all four direct neighbours.
        for (y in 1 until height - 1) {
            val rowOffset = y * width
            val rowUp = (y - 1) * width
            val rowDown = (y + 1) * width

            for (x in 1 until width - 1) {
                val centerIndex = rowOffset + x
                val center = pixels[centerIndex]

                val centerR = (center shr 16) and 0xFF
                val centerG = (center shr 8) and 0xFF
                val centerB = center and 0xFF

                val top = pixels[rowUp + x]
                val bottom = pixels[rowDown + x]
                val left = pixels[centerIndex - 1]
                val right = pixels[centerIndex + 1]

                val neighborsR = ((top shr 16) and 0xFF) + ((bottom shr 16) and 0xFF) + ((left shr 16) and 0xFF) + ((right shr 16) and 0xFF)
                val neighborsG = ((top shr 8) and 0xFF) + ((bottom shr 8) and 0xFF) + ((left shr 8) and 0xFF) + ((right shr 8) and 0xFF)
                val neighborsB = (top and 0xFF) + (bottom and 0xFF) + (left and 0xFF) + (right and 0xFF)

                // Centre times five minus its four neighbours is a Laplacian sharpen. With centre
                // 100 and neighbours of 80 each: 500 - 320 = 180, and with strength 0.35 the
                // output is 100 + 0.35 * 80 = 128.
                val sharpenedR = (centerR * 5 - neighborsR).coerceIn(0, 255)
                val sharpenedG = (centerG * 5 - neighborsG).coerceIn(0, 255)
                val sharpenedB = (centerB * 5 - neighborsB).coerceIn(0, 255)

                val enhR = (centerR + strength * (sharpenedR - centerR)).toInt().coerceIn(0, 255)
                val enhG = (centerG + strength * (sharpenedG - centerG)).toInt().coerceIn(0, 255)
                val enhB = (centerB + strength * (sharpenedB - centerB)).toInt().coerceIn(0, 255)

                // Alpha is forced to fully opaque, so any source transparency is dropped.
                enhanced[centerIndex] = (0xFF shl 24) or (enhR shl 16) or (enhG shl 8) or enhB
            }
        }

        // Border rows and columns are copied unchanged. When width or height is below 3 the loop
        // above does nothing, and these copies fill every pixel.
        for (x in 0 until width) {
            enhanced[x] = pixels[x]
            enhanced[(height - 1) * width + x] = pixels[(height - 1) * width + x]
        }
        for (y in 0 until height) {
            enhanced[y * width] = pixels[y * width]
            enhanced[y * width + width - 1] = pixels[y * width + width - 1]
        }

        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(enhanced, 0, width, 0, 0, width, height)
        return result
    }

    suspend fun ensureBackendRunning(modelId: String, backendType: String, width: Int, height: Int) {
        // The compatibility check runs before anything is stopped, so an unsupported preset leaves
        // the current backend running.
        val preset = DiffusionModelCatalog.PRESETS.find { it.id == modelId }
        if (preset != null && !DiffusionModel.isPresetCompatible(preset)) {
            throw IOException("Modelo incompatible con este procesador: ${DiffusionModel.getIncompatibilityReason(preset)}")
        }

        // Reuse requires the same model, the same resolution, a live process and a healthy /health
        // reply; a resolution change alone forces a full restart.
        if (nativeProcess?.isAlive == true && activeModelId == modelId && activeResolution == Pair(width, height) && isBackendAlive()) {
            loadedModelId = modelId
            return
        }

        stopBackendProcess()
        // Give the previous backend time to release the port.
        var waitCount = 0
        // Waits at most 25 × 100 ms (plus probe time) while the old server still answers or the
        // port still accepts connections, then a further 200 ms.
        while ((isBackendAlive() || isPortBound(8081)) && waitCount < 25) {
            delay(100)
            waitCount++
        }
        delay(200)

        val nativeLibDir = context.applicationInfo.nativeLibraryDir
        val modelDir = File(DiffusionModel.getModelsDir(context), modelId)
        // The backend binary lives in the native library directory and is started as a program;
        // the permission calls apply to the owner only.
        val nativeExecutable = File(nativeLibDir, "libstable_diffusion_core.so")
        val runtimeLibDir = File(context.filesDir, "runtime_libs").apply { if (!exists()) mkdirs() }

        if (!nativeExecutable.exists()) {
            throw IOException("Native executable not found in $nativeLibDir")
        }
        nativeExecutable.setReadable(true, true)
        nativeExecutable.setExecutable(true, true)

        val command = mutableListOf(
            nativeExecutable.absolutePath,
            "--type", backendType,
            "--model_dir", modelDir.absolutePath,
            "--port", "8081"
        )
        // Every backend type except sd15cpu also gets the runtime library directory as --lib_dir.
        if (backendType != "sd15cpu") {
            command.addAll(listOf("--lib_dir", runtimeLibDir.absolutePath))
        }
        // img2img is disabled when the matching VAE encoder is missing; for sd15cpu this checks
        // vae_encoder.mnn, otherwise vae_encoder.bin.
        val extension = if (backendType == "sd15cpu") ".mnn" else ".bin"
        if (!File(modelDir, "vae_encoder$extension").exists()) {
            command.add("--no_img2img")
        }

        val environment = mutableMapOf<String, String>()
        // The app's own library directories come first, so they are searched before the system and
        // vendor paths.
        val gpuPaths = mutableListOf(
            nativeLibDir,
            runtimeLibDir.absolutePath,
            "/system/lib64",
            "/vendor/lib64",
            "/vendor/lib64/egl",
            "/vendor/lib64/mali",
            "/system/vendor/lib64",
            "/system/vendor/lib64/egl",
            "/vendor/lib64/hw"
        )
        // Add the real directories of the Mali GLES driver so the backend can load it.
        try {
            for (path in listOf(
                "/system/vendor/lib64/egl/libGLES_mali.so",
                "/vendor/lib64/egl/libGLES_mali.so",
                "/vendor/lib64/libGLES_mali.so"
            )) {
                val gpuLib = File(path)
                if (gpuLib.exists()) {
                    // canonicalPath resolves symlinks, so the directory that really holds the
                    // driver is added; if resolution fails, the path as given is used.
                    val realPath = runCatching { gpuLib.canonicalPath }.getOrNull() ?: gpuLib.absolutePath
                    File(realPath).parentFile?.absolutePath?.let { parent ->
                        if (!gpuPaths.contains(parent)) gpuPaths.add(parent)
                    }
                    // Takes the second-to-last path segment. Example:
                    // /vendor/lib64/egl/libGLES_mali.so yields "egl", which adds /vendor/lib64/egl
                    // and /vendor/lib64/egl/egl if they are not already present.
                    realPath.split("/").getOrNull(realPath.split("/").size - 2)?.let { libName ->
                        listOf("/vendor/lib64/$libName", "/vendor/lib64/egl/$libName").forEach { candidate ->
                            if (!gpuPaths.contains(candidate)) gpuPaths.add(candidate)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to resolve GPU library paths: ${e.message}")
        }
        // LD_LIBRARY_PATH is colon-separated, while ADSP_LIBRARY_PATH below is joined with
        // semicolons.
        environment["LD_LIBRARY_PATH"] = gpuPaths.joinToString(":")
        environment["DSP_LIBRARY_PATH"] = runtimeLibDir.absolutePath

        val adspPaths = listOf(
            runtimeLibDir.absolutePath,
            "/vendor/dsp/cdsp",
            "/vendor/lib/rfsa/adsp",
            "/system/lib/rfsa/adsp",
            "/dsp"
        )
        environment["ADSP_LIBRARY_PATH"] = adspPaths.joinToString(";")

        // Appends a marker naming the backend and model to the previous contents and keeps the
        // last 16384 characters; any file error is ignored.
        val logFile = File(context.cacheDir, "sd_engine.log")
        runCatching {
            val marker = "backend=$backendType model=$modelId\n"
            logFile.writeText(((if (logFile.exists()) logFile.readText() else "") + marker).takeLast(MAX_BACKEND_LOG_CHARS))
        }

        // stderr is merged into stdout, so the single reader thread below drains both streams, and
        // the working directory is the native library directory.
        val processBuilder = ProcessBuilder(command)
        processBuilder.directory(File(nativeLibDir))
        processBuilder.redirectErrorStream(true)
        processBuilder.environment().putAll(environment)

        // The launch state is recorded immediately, before the backend is healthy, so a timeout or
        // later stop can find and kill this process.
        val process = processBuilder.start()
        nativeProcess = process
        activeModelId = modelId
        activeResolution = Pair(width, height)
        stopping = false

        // Keeps the last lines of backend output for error reporting.
        val recentLogs = mutableListOf<String>()
        // Draining output on a daemon thread keeps the child from blocking on a full pipe and
        // keeps the thread from holding the app open; the buffer keeps at most 51 lines, since one
        // is removed only once the size exceeds 50.
        Thread {
            try {
                process.inputStream.bufferedReader().use { reader ->
                    var line: String? = null
                    // Reads the next line into `line` and stops at end of stream.
                    while ((if (reader.readLine().also { line = it } != null) line else null) != null) {
                        val currentLine = line!!
                        Log.i(TAG, "Native: $currentLine")
                        try {
                            logFile.appendText("$currentLine\n")
                        } catch (_: Exception) {
                        }
                        synchronized(recentLogs) {
                            if (recentLogs.size > 50) recentLogs.removeAt(0)
                            recentLogs.add(currentLine)
                        }
                    }
                }
            } catch (_: Exception) {
            }
        }.apply {
            isDaemon = true
            start()
        }

        // Polls with doubling waits of 100, 200, 400, 400… ms until the backend is healthy or 30
        // seconds have elapsed.
        val startedAt = System.currentTimeMillis()
        var pollIntervalMillis = 100L
        while (System.currentTimeMillis() - startedAt < 30_000) {
            if (process.isAlive && isBackendAlive()) {
                loadedModelId = modelId
                BackendService.markRunning()
                return
            }
            // A crash is reported only if no stop was requested and this is still the current
            // process. The message uses the first recent line with an error marker, otherwise the
            // last three lines joined by " | ".
            if (!stopping && nativeProcess == process && !process.isAlive) {
                process.exitValue()
                val errorText = synchronized(recentLogs) {
                    recentLogs.firstOrNull {
                        it.contains("ERROR:") || it.contains("Error:") || it.contains("Failed") || it.contains("QnnDsp")
                    } ?: recentLogs.takeLast(3).joinToString(" | ")
                }
                throw IOException(DiffusionModel.formatNativeError(errorText, modelId))
            }
            delay(pollIntervalMillis)
            pollIntervalMillis = (pollIntervalMillis * 2).coerceAtMost(400)
        }

        // On timeout a process that is still current is stopped with a full state reset; a process
        // that was replaced is only killed.
        if (nativeProcess == process) stopBackendProcess() else process.destroyForcibly()
        throw IOException("Timeout waiting for native Stable Diffusion backend on port 8081")
    }

    /**
     * Any exception, such as a refused connection or a timeout, counts as not alive.
     */
    private fun isBackendAlive(): Boolean {
        return try {
            val request = Request.Builder().url("http://127.0.0.1:8081/health").get().build()
            healthClient.newCall(request).execute().use { response -> response.isSuccessful }
        } catch (_: Exception) {
            false
        }
    }

    /**
     * A TCP connect that succeeds within 150 ms means something is still listening on the port,
     * even if it does not answer HTTP.
     */
    private fun isPortBound(port: Int): Boolean {
        return try {
            Socket().use { socket ->
                socket.connect(InetSocketAddress("127.0.0.1", port), 150)
                true
            }
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Maps each sampler to the scheduler name sent to the backend. The when is exhaustive, so
     * adding an enum value fails compilation until it is mapped here.
     */
    fun mapSamplerToScheduler(method: DiffusionSampleMethod): String {
        return when (method) {
            DiffusionSampleMethod.EULER_A -> "euler_a"
            DiffusionSampleMethod.EULER -> "euler"
            DiffusionSampleMethod.LCM -> "lcm"
            DiffusionSampleMethod.DPM_PLUS_PLUS_2M -> "dpm"
            DiffusionSampleMethod.DPM_PLUS_PLUS_2M_KARRAS -> "dpm_karras"
            DiffusionSampleMethod.DPM_PLUS_PLUS_SDE_KARRAS -> "dpm_sde_karras"
            DiffusionSampleMethod.DDIM -> "ddim"
        }
    }

    /**
     * Resolution order is repository models, then catalog presets, then a bare directory on disk;
     * null when none match.
     */
    fun resolveModel(modelId: String): DiffusionModel? {
        val repositoryModel = modelRepository.getModels().find { it.id == modelId }
        if (repositoryModel != null) return repositoryModel

        val preset = DiffusionModelCatalog.PRESETS.find { it.id == modelId }
        if (preset != null) {
            return DiffusionModel(
                preset.id,
                preset.name,
                preset.description,
                "",
                isDownloaded = DiffusionModel.isModelDownloaded(context, preset.id),
                runOnCpu = preset.runOnCpu,
                isCustom = false,
                isSdxl = preset.isSdxl
            )
        }

        // Models that are only present on disk are treated as custom models.
        val directory = File(DiffusionModel.getModelsDir(context), modelId)
        if (!directory.exists()) return null
        // Marker files in the model directory drive the flags: npucustom or v3 selects NPU
        // execution, and SDXL and ANIMA set the matching model types.
        val isCustomNpu = File(directory, "npucustom").exists() || File(directory, "v3").exists()
        return DiffusionModel(
            modelId,
            modelId,
            "Custom Model",
            "",
            isDownloaded = DiffusionModel.isModelDownloaded(context, modelId),
            runOnCpu = !isCustomNpu,
            isCustom = true,
            isSdxl = File(directory, "SDXL").exists(),
            isAnima = File(directory, "ANIMA").exists()
        )
    }

    /**
     * Uses the last path segment of modelPath, e.g. "/data/models/foo" gives "foo". Otherwise it
     * takes the stored id if still downloaded, then the first downloaded repository model, then
     * "anythingv5cpu".
     */
    fun resolveModelId(params: ImageGenerationParams): String {
        if (!params.modelPath.isBlank()) return java.io.File(params.modelPath).name
        val storedId = preferences.lastModelId
        if (!storedId.isNullOrBlank() && DiffusionModel.isModelDownloaded(context, storedId)) return storedId
        return modelRepository.getModels().firstOrNull { it.isDownloaded }?.id ?: "anythingv5cpu"
    }

    /**
     * Converts packed RGB triples into opaque ARGB ints; a trailing partial triple is ignored,
     * e.g. 10 bytes fill 3 pixels.
     */
    fun rgbBytesToPixels(rgb: ByteArray, pixels: IntArray) {
        val count = minOf(pixels.size, rgb.size / 3)
        for (index in 0 until count) {
            val offset = index * 3
            val r = rgb[offset].toInt() and 0xFF
            val g = rgb[offset + 1].toInt() and 0xFF
            val b = rgb[offset + 2].toInt() and 0xFF
            pixels[index] = (0xFF shl 24) or (r shl 16) or (g shl 8) or b
        }
    }

    /**
     * Raising stopping first keeps a concurrent startup loop from reporting this shutdown as a
     * crash. The process gets destroy plus a 1 s wait, then a forced kill plus another 1 s wait,
     * and all errors are swallowed.
     */
    private fun stopBackendProcess() {
        stopping = true
        nativeProcess?.run {
            try {
                destroy()
                if (!waitFor(1, TimeUnit.SECONDS)) {
                    destroyForcibly()
                    waitFor(1, TimeUnit.SECONDS)
                }
            } catch (_: Exception) {
            }
            nativeProcess = null
        }
        // Also stops the upscaler process and sends the STOP_BACKEND action to BackendService;
        // failures in either are ignored so the state reset below always runs.
        runCatching { localUpscalerManager.get().stopProcess() }
        try {
            context.startService(Intent(context, BackendService::class.java).setAction("com.veldafen.ai.diffusion.STOP_BACKEND"))
        } catch (_: Exception) {
        }
        loadedModelId = null
        activeModelId = null
        activeResolution = null
    }

    fun currentModelPath(): String? = loadedModelId

    /**
     * True only with a loaded model id and either the service reporting Running or a live child
     * process.
     */
    fun isModelLoaded(): Boolean = (BackendService.backendState.value is BackendService.BackendState.Running || nativeProcess?.isAlive == true) && loadedModelId != null

    /**
     * Builds the generate job with this engine and invokes it on the flow collector, running
     * upstream work on Dispatchers.IO.
     */
    override fun generateImage(params: ImageGenerationParams) =
        flow { LocalDiffusionGenerateFlow(params, this@LocalDiffusionEngineImpl)(this) }.flowOn(Dispatchers.IO)

    override fun getActiveModelId(): String? = activeModelId

    /**
     * The selected preset id serves as both model path and enhancement preset. The last Completed
     * bitmap wins; if none arrives, the last error's message and cause are thrown, or a default
     * message.
     */
    override suspend fun generate(state: ImageGeneratorUiState, prompt: String): Bitmap {
        val params = ImageGenerationParams(
            prompt = prompt,
            negativePrompt = state.negativePrompt,
            aspectRatio = state.selectedAspectRatio,
            customWidth = state.customResolution?.first,
            customHeight = state.customResolution?.second,
            steps = state.steps,
            cfgScale = state.cfgScale,
            seed = state.seed,
            sampleMethod = state.sampleMethod,
            karrasSchedule = state.karrasSchedule,
            denoiseStrength = state.denoiseStrength,
            modelPath = state.selectedPreset.id,
            enhancementPresetId = state.selectedPreset.id
        )
        var bitmap: Bitmap? = null
        var error: ImageGenerationEvent.Error? = null
        generateImage(params).collect { event ->
            when (event) {
                is ImageGenerationEvent.Completed -> bitmap = event.bitmap
                is ImageGenerationEvent.Error -> error = event
                is ImageGenerationEvent.Progress -> Unit
            }
        }
        return bitmap ?: throw IOException(error?.message ?: "No image was generated", error?.cause)
    }

    /**
     * Progress is reported as text such as "Step 3/20". A Completed bitmap is saved under a random
     * UUID name, and the result reflects whichever event came last.
     */
    override suspend fun generate(
        modelId: String,
        prompt: String,
        settings: ImageChatSettings,
        onProgress: (String) -> Unit
    ): Result<String> {
        val params = ImageGenerationParams(
            prompt = prompt,
            negativePrompt = settings.negativePrompt,
            aspectRatio = settings.aspectRatio,
            steps = settings.steps,
            cfgScale = settings.cfgScale,
            seed = settings.seed,
            sampleMethod = settings.sampleMethod,
            karrasSchedule = settings.karrasSchedule,
            denoiseStrength = settings.denoiseStrength,
            modelPath = modelId
        )
        var result: Result<String> = Result.failure(IOException("No image was generated"))
        generateImage(params).collect { event ->
            when (event) {
                is ImageGenerationEvent.Progress -> onProgress("Step ${event.step}/${event.totalSteps}")
                is ImageGenerationEvent.Completed -> result = runCatching {
                    ImageStorageManager(context).saveBitmap(event.bitmap, UUID.randomUUID().toString())
                }
                is ImageGenerationEvent.Error -> result = Result.failure(IOException(event.message, event.cause))
            }
        }
        return result
    }

    /**
     * Releasing the engine stops the backend, the upscaler and the service and clears the model
     * state.
     */
    override fun release() {
        stopBackendProcess()
    }
}
