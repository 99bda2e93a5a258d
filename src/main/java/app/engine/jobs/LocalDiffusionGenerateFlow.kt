/*
 * Checks the requested model outside the lock: it must resolve, be downloaded and suit the
 * processor, and the first failed check emits one Error and returns. It then fixes steps, seed and
 * size, takes the engine mutex, starts the backend for that model and size, posts a JSON request
 * and reads the server-sent event stream line by line. Progress frames become Progress events,
 * each with an optional preview bitmap. A complete frame yields a final Progress and then
 * Completed; an error frame, a missing result or any other failure becomes one Error, and
 * cancellation is rethrown with no event.
 */
package app.engine.jobs

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.veldafen.ai.data.diffusion.model.DiffusionModel
import com.veldafen.ai.data.engine.LocalDiffusionEngineImpl
import com.veldafen.ai.domain.model.DiffusionModelCatalog
import com.veldafen.ai.domain.model.ImageGenerationEvent
import com.veldafen.ai.domain.model.ImageGenerationParams
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.withLock
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Base64
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.random.Random

/**
 * Runs the full local diffusion pipeline for one generation request: acquires the shared engine mutex
 * (only one inference at a time), ensures the right backend process is up, streams SSE progress frames
 * from the local HTTP server, decodes the final frame into a bitmap (raw RGB → pixels, encoded → decoder)
 * and emits Progress/Completed/Error events through the collector.
 */
internal class LocalDiffusionGenerateFlow(
    private val params: ImageGenerationParams,
    private val engine: LocalDiffusionEngineImpl,
) {

    suspend operator fun invoke(collector: FlowCollector<ImageGenerationEvent>) {
        val startTime = System.currentTimeMillis()
        // Clamped so the server never gets a step count outside 1..50, e.g. 0 becomes 1 and 80
        // becomes 50; this clamped value is also the fallback total and the final Progress count.
        val steps = params.steps.coerceIn(1, 50)
        // A non-negative seed is used as given; a negative one means "random".
        val seed = if (params.seed >= 0) params.seed else Random.nextLong(Long.MAX_VALUE)
        val modelId = engine.resolveModelId(params)

        // A null model ends the call with an Error before the mutex is touched, so a bad id never
        // blocks other generations.
        val model = engine.resolveModel(modelId)
        if (model == null) {
            collector.emit(ImageGenerationEvent.Error("Model not found: $modelId"))
            return
        }

        if (!DiffusionModel.isModelDownloaded(engine.context, modelId)) {
            collector.emit(ImageGenerationEvent.Error("Model '$modelId' is not downloaded. Please download it first."))
            return
        }

        // A downloaded model may still be unsupported by this device's processor.
        val preset = DiffusionModelCatalog.PRESETS.find { it.id == modelId }
        // A model id missing from the preset catalog skips this check and goes on to generation.
        if (preset != null && !DiffusionModel.isPresetCompatible(preset)) {
            val reason = DiffusionModel.getIncompatibilityReason(preset)
            collector.emit(ImageGenerationEvent.Error("Modelo incompatible con tu procesador: $reason"))
            return
        }

        val backendType = model.backendType
        // Either signal alone selects CPU mode, which changes the target resolution here and the
        // upscaling after completion.
        val isCpuMode = backendType == "sd15cpu" || model.runOnCpu

        // CPU mode uses the user's configured resolution
        val targetRes = if (isCpuMode) engine.preferences.cpuResolution else 512

        // Explicit dimensions take precedence over the aspect ratio, rounded down to multiples of 64.
        val width = params.customWidth?.let { (it / 64) * 64 }
            ?: params.aspectRatio.widthFor(targetRes)
        // Each dimension falls back on its own, so a custom width with no custom height takes the
        // height from the aspect ratio; e.g. a custom height of 700 becomes 640.
        val height = params.customHeight?.let { (it / 64) * 64 }
            ?: params.aspectRatio.heightFor(targetRes)

        // Sent to the server as use_opencl, so every request asks for no OpenCL.
        val useOpenCl = false

        // Only one generation runs at a time.
        engine.mutex.withLock {
            // Runs inside the lock so the backend is not started or swapped while another
            // generation is streaming from it.
            engine.ensureBackendRunning(modelId, backendType, width, height)

            val showDiffusionProcess = engine.preferences.isShowDiffusionProcess
            val diffusionStride = engine.preferences.diffusionStride
            val schedulerName = engine.mapSamplerToScheduler(params.sampleMethod)

            // The body carries the clamped steps, the resolved seed and the rounded size, not the
            // raw params values.
            val jsonBody = JSONObject().apply {
                put("prompt", params.prompt)
                put("negative_prompt", params.negativePrompt)
                put("steps", steps)
                put("cfg", params.cfgScale)
                put("preview_format", "jpeg")
                put("output_format", "jpeg")
                put("width", width)
                put("height", height)
                put("denoise_strength", params.denoiseStrength)
                put("use_opencl", useOpenCl)
                put("scheduler", schedulerName)
                put("show_diffusion_process", showDiffusionProcess)
                put("show_diffusion_stride", diffusionStride)
                put("aspect_ratio", params.aspectRatio.label)
                put("seed", seed)
            }

            val mediaType = "application/json".toMediaTypeOrNull()
            val requestBody = jsonBody.toString().toRequestBody(mediaType)

            val request = Request.Builder()
                .url("http://127.0.0.1:8081/generate")
                .post(requestBody)
                .build()

            // Reused across raw preview frames of the same size
            var previewPixels: IntArray? = null
            // Once the result has been delivered, later failures are not reported as errors
            var completed = false

            // Everything from the first Progress to the end of the stream shares this handler, so
            // each failure below ends as at most one Error event.
            try {
            // Emit initial progress status
            collector.emit(ImageGenerationEvent.Progress(0, steps, 0))

            // A blocking call; connection failures throw IOException and become an Error in the
            // catch below.
            val response = engine.sseClient.newCall(request).execute()
            
            // Closes the response whether the loop ends by break, end of stream or exception.
            response.use {
                if (!it.isSuccessful) throw IOException("HTTP ${it.code}: Failed to communicate with native diffusion engine")
                
                val body = it.body ?: throw IOException("Empty response body from diffusion backend")
                
                // Read SSE streaming line-by-line, mixing previews and final result bits
                val reader = BufferedReader(InputStreamReader(body.byteStream()))

                // Cancellation is seen only between lines, since readLine blocks until the server
                // sends one; a null line means the server closed the stream.
                while (coroutineContext.isActive) {
                    val line = reader.readLine() ?: break

                    // Lines without the data prefix, such as blank separators or event names, are
                    // skipped.
                    if (line.startsWith("data: ")) {
                        // Six characters is the length of the data prefix checked above.
                        val dataStr = line.substring(6).trim()

                        // "[DONE]" ends the loop. Without an earlier completion frame, the stream
                        // is then reported as an error.
                        if (dataStr == "[DONE]") break

                        // A payload that is not valid JSON throws here and ends generation with an
                        // Error.
                        val json = JSONObject(dataStr)
                        val type = json.optString("type")

                        // Frame types other than these three are ignored and reading goes on.
                        when (type) {
                            "progress" -> {
                                val stepNum = json.optInt("step")
                                // Uses the server's total when given, otherwise the clamped local
                                // step count.
                                val total = json.optInt("total_steps", steps)
                                // Measured from the start of invoke, so the time includes waiting
                                // for the lock and starting the backend.
                                val time = System.currentTimeMillis() - startTime
                                
                                // --- Preview Frame Decoding ---
                                val previewStr = json.optString("image")
                                // Stays null when the frame has no image or decoding fails, so
                                // Progress is still emitted without a preview.
                                var previewBitmap: Bitmap? = null
                                if (previewStr.isNotEmpty()) {
                                    try {
                                        val imageBytes = Base64.getDecoder().decode(previewStr)
                                        // A frame with no format field is treated as raw RGB.
                                        val format = json.optString("format", "raw")
                                        
                                        if (format != "raw") {
                                            // Encoded previews are decoded directly
                                            previewBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                                        } else {
                                            // Raw RGB preview
                                            val pixels = previewPixels?.takeIf { buffer -> buffer.size == width * height }
                                                ?: IntArray(width * height).also { buffer -> previewPixels = buffer }
                                            // The raw buffer is sized from the requested width and
                                            // height, not from any size in the frame, and is
                                            // reused while that size holds, e.g. 262144 ints for
                                            // 512 by 512.
                                            engine.rgbBytesToPixels(imageBytes, pixels)
                                            val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                                            bmp.setPixels(pixels, 0, width, 0, 0, width, height)
                                            previewBitmap = bmp
                                        }
                                    } catch (e: Exception) {
                                        // Only a warning: a bad preview never stops the
                                        // generation.
                                        Log.w("LocalDiffusionEngine", "Failed to decode preview frame: ${e.message}")
                                    }
                                }
                                
                                collector.emit(
                                    ImageGenerationEvent.Progress(
                                        step = stepNum,
                                        totalSteps = total,
                                        timeElapsedMs = time,
                                        intermediateBitmap = previewBitmap
                                    )
                                )
                            }
                            "complete" -> {
                                // An empty image field goes to the else branch below and becomes
                                // an Error.
                                val base64Img = json.optString("image")
                                // The server's seed, width and height win; the locally resolved
                                // values are used only when a field is absent.
                                val actualSeed = json.optLong("seed", seed)
                                val actualWidth = json.optInt("width", width)
                                val actualHeight = json.optInt("height", height)
                                
                                if (base64Img.isNotEmpty()) {
                                    val imageBytes = Base64.getDecoder().decode(base64Img)
                                    val format = json.optString("format", "raw")
                                    
                                    // BitmapFactory returns null for bytes it cannot decode, which
                                    // is turned into an IOException here.
                                    var bitmap = if (format != "raw") {
                                        // Encoded (PNG or JPEG) image
                                        BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                                            ?: throw IOException("Failed to decode final bitmap from backend")
                                    } else {
                                        // Convert raw RGB bytes back to ARGB Bitmap
                                        val pixels = IntArray(actualWidth * actualHeight)
                                        // The final image gets a fresh array sized from the
                                        // reported dimensions, not the shared preview buffer.
                                        engine.rgbBytesToPixels(imageBytes, pixels)
                                        
                                        Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888).apply {
                                            setPixels(pixels, 0, actualWidth, 0, 0, actualWidth, actualHeight)
                                        }
                                    }

                                    // Enhance CPU renders smaller than 512 px
                                    if (isCpuMode && (actualWidth < 512 || actualHeight < 512)) {
                                        // Scales so the shorter side reaches 512, e.g. 384 by 512
                                        // gives 512 / 384, about 1.33; the floor of 1 keeps the
                                        // factor finite when a side is 0.
                                        val scaleFactor = 512f / minOf(actualWidth, actualHeight).coerceAtLeast(1)
                                        bitmap = engine.enhanceBitmapQuality(bitmap, scaleFactor)
                                    }

                                    val time = System.currentTimeMillis() - startTime

                                    // Emit final progress reflecting completion
                                    collector.emit(ImageGenerationEvent.Progress(steps, steps, time, bitmap))
                                    // Progress is sent before Completed so the last Progress shows
                                    // the finished image; its counts use the clamped steps, not
                                    // total_steps.
                                    collector.emit(ImageGenerationEvent.Completed(bitmap, time, actualSeed))
                                    // Set only after both events are emitted, which marks later
                                    // failures as not to be reported.
                                    completed = true
                                    // Reading stops here without waiting for the end marker; the
                                    // use block then closes the response.
                                    break
                                } else {
                                    // Thrown inside the try, so it reaches the collector as an
                                    // Error event.
                                    throw IOException("No image payload received in completion event")
                                }
                            }
                            "error" -> {
                                // A backend error frame becomes an exception so it takes the same
                                // single Error path as any other failure.
                                val errorMsg = json.optString("message", "Unknown native error")
                                throw IOException(errorMsg)
                            }
                        }
                    }
                }
                // Reached after the end marker, end of stream or cancellation; when the coroutine
                // is no longer active nothing is thrown and no event follows.
                if (!completed && coroutineContext.isActive) {
                    throw IOException("Diffusion backend ended the stream without a result")
                }
            }
        } catch (e: Throwable) {
            // Rethrown so the coroutine cancels normally; withLock still releases the mutex on the
            // way out.
            if (e is CancellationException) throw e
            // Failures after Completed was emitted are dropped, so the collector never sees Error
            // after Completed. Everything earlier except cancellation, including a backend "error"
            // frame or a missing image, becomes one Error event.
            if (!completed) {
                Log.e("LocalDiffusionEngine", "Diffusion inference error", e)
                // A throwable with no message is reported as "Generation error", and the throwable
                // itself is passed on with the event.
                collector.emit(ImageGenerationEvent.Error(e.message ?: "Generation error", e))
            }
        }
        }
    }
}
