/*
 * Runs a batch of image generations for one prompt and publishes progress, errors and the final
 * result through the view model's _uiState. Afterwards it can auto-upscale the first image. Each
 * batch iteration builds single-image params from the state snapshot, collects the engine's event
 * flow, and saves every Completed bitmap through the repository. A batch that ends without a
 * Completed event stops the loop. When at least one image was saved, Success is published with the
 * first image and the list of all saved images. The upscale step then replaces the first image's
 * file, database path and Success entry; if it fails, it only clears the upscale status.
 */
package com.veldafen.ai.presentation.image

import android.util.Log
import com.veldafen.ai.domain.model.GeneratedImage
import com.veldafen.ai.domain.model.ImageGenerationEvent
import com.veldafen.ai.domain.model.ImageGenerationParams
import kotlin.random.Random
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.update

/**
 * Settings are read from the state snapshot passed in, while every update goes to the view model's
 * live _uiState. The prompt is used exactly as given, whereas the negative prompt is trimmed.
 */
class GenerateImageRoutine(
    private val state: ImageGeneratorUiState,
    private val model: ImageGeneratorViewModel,
    private val prompt: String
) {
    suspend fun run() {
        // with(model) exposes the view model's _uiState, engine, repository, preferences,
        // localUpscalerManager and imageStorageManager members used below.
        with(model) {
            

                            val images = mutableListOf<GeneratedImage>()
                            var bestBitmap: android.graphics.Bitmap? = null
                            var bestDuration = 0L
                            for (batchIndex in 1..state.batchCount) {
                                // A non-negative seed gives consecutive seeds per batch; for
                                // example, seed 42 with three batches yields 42, 43 and 44. A
                                // negative seed draws a fresh random seed in [0, Long.MAX_VALUE)
                                // for each batch.
                                val currentSeed = if (state.seed >= 0) state.seed + (batchIndex - 1) else Random.nextLong(Long.MAX_VALUE)
                                // Resets progress to step 0 at the start of every batch, so the UI
                                // shows the new batch index before the first Progress event
                                // arrives.
                                _uiState.update {
                                    it.copy(
                                        genState = ImageGenState.Generating(
                                            0,
                                            state.steps,
                                            0L,
                                            0f,
                                            currentBatchIndex = batchIndex,
                                            totalBatchCount = state.batchCount
                                        )
                                    )
                                }
                                val params = ImageGenerationParams(
                                    prompt = prompt,
                                    negativePrompt = state.negativePrompt.trim(),
                                    aspectRatio = state.selectedAspectRatio,
                                    customWidth = state.customResolution?.first,
                                    customHeight = state.customResolution?.second,
                                    steps = state.steps,
                                    cfgScale = state.cfgScale,
                                    seed = currentSeed,
                                    sampleMethod = state.sampleMethod,
                                    karrasSchedule = state.karrasSchedule,
                                    batchCount = 1, // Generate one per call; the loop handles batching
                                    denoiseStrength = state.denoiseStrength,
                                    enhancementPresetId = state.selectedPreset.id
                                )
                                // Only a Completed event sets this. A caught exception or an Error
                                // event leaves it false, which stops the remaining batches.
                                var generated = false
                                // catch handles exceptions thrown upstream by the engine flow and
                                // then lets collection finish normally, so a failure surfaces as
                                // the Error state instead of propagating out of run.
                                engine.generateImage(params)
                                    .catch { e ->
                                        Log.e("ImageGenVM", "Generation failed: ${e.message}", e)
                                        _uiState.update {
                                            it.copy(
                                                genState = ImageGenState.Error(
                                                    e.message ?: e.toString()
                                                )
                                            )
                                        }
                                    }
                                    .collect { event ->
                                        when (event) {
                                            is ImageGenerationEvent.Progress -> {
                                                // The fraction is step divided by totalSteps; for
                                                // example, step 5 of 20 gives 0.25. Passing the
                                                // batch index keeps the batch position visible while
                                                // progress updates.
                                                _uiState.update {
                                                    it.copy(
                                                        genState = ImageGenState.Generating(
                                                            progressFraction = event.step.toFloat() / event.totalSteps.toFloat(),
                                                            step = event.step,
                                                            totalSteps = event.totalSteps,
                                                            elapsedMs = event.timeElapsedMs,
                                                            currentBatchIndex = batchIndex,
                                                            totalBatchCount = state.batchCount
                                                        )
                                                    )
                                                }
                                            }
                                            is ImageGenerationEvent.Error -> {
                                                // An Error event only sets the state and collection
                                                // continues, so generated stays false unless a
                                                // Completed event also arrives.
                                                _uiState.update { it.copy(genState = ImageGenState.Error(event.message)) }
                                            }
                                            is ImageGenerationEvent.Completed -> {
                                                generated = true
                                                // Only the first Completed sets this, so after the loop it
                                                // holds the first image's bitmap.
                                                if (bestBitmap == null) {
                                                    bestBitmap = event.bitmap
                                                    bestDuration = event.generationTimeMs
                                                }

                                                // Persist each image in the batch individually
                                                val saved = repository.saveGeneratedImage(
                                                    bitmap = event.bitmap,
                                                    prompt = prompt,
                                                    negativePrompt = params.negativePrompt,
                                                    width = event.bitmap.width,
                                                    height = event.bitmap.height,
                                                    steps = params.steps,
                                                    cfgScale = params.cfgScale,
                                                    seed = currentSeed,
                                                    sampleMethod = params.sampleMethod.name,
                                                    modelName = engine.getActiveModelId() ?: "",
                                                    generationTimeMs = event.generationTimeMs
                                                )
                                                // Every Completed event is saved and appended, so
                                                // images holds one entry per finished generation, in
                                                // batch order. modelName falls back to an empty
                                                // string when no model is active.
                                                images += saved
                                            }
                                        }
                                    }
                                // Images from earlier batches are kept on break. A failure in
                                // batch 2 therefore still leads to Success with batch 1's image,
                                // which replaces the Error state set during batch 2.
                                if (!generated) break
                            }
                            // With no saved image the routine ends here, leaving whatever state
                            // the failed batch set, such as Error.
                            if (images.isEmpty()) return

                            // The first saved image pairs with bestBitmap, which also came from
                            // the first Completed event.
                            val result = images.first()
                            _uiState.update {
                                it.copy(genState = ImageGenState.Success(
                                    result, bestBitmap, bestDuration, images
                                ))
                            }

                            // Auto-upscale
                            val bmp = bestBitmap
                            // Only the first image is upscaled, and only when the auto-upscale
                            // preference is on.
                            if (preferences.isAutoUpscale && bmp != null) {
                                try {
                                    // The upscaler id is read from the live state, not the
                                    // snapshot, so a selection changed during generation is used.
                                    val modelId = _uiState.value.selectedUpscalerId
                                    val upscaled = localUpscalerManager.upscale(bmp, modelId) { status ->
                                        _uiState.update { s -> s.copy(upscaleStatus = status) }
                                    }
                                    val origFile = java.io.File(result.imagePath)
                                    // A trailing _upscaled is stripped before the timestamp is
                                    // added, so the tag does not stack. For example,
                                    // img_7_upscaled becomes img_7_upscaled_<millis>, not
                                    // img_7_upscaled_upscaled_<millis>.
                                    val baseName = origFile.nameWithoutExtension.removeSuffix("_upscaled")
                                    val newName = "${baseName}_upscaled_${System.currentTimeMillis()}"
                                    val newPath = imageStorageManager.saveBitmap(upscaled, newName)
                                    // Delete the original unless the upscaled image was saved to the same path
                                    if (origFile.exists() && origFile.absolutePath != newPath) {
                                        origFile.delete()
                                    }
                                    // The database row is found by the old path, so this call must
                                    // pass result.imagePath, not the updated path.
                                    repository.updateImagePath(result.imagePath, newPath, upscaled.width, upscaled.height)
                                    val updatedResult = result.copy(
                                        imagePath = newPath,
                                        width = upscaled.width,
                                        height = upscaled.height
                                    )
                                    // Only entry 0 is replaced; the other batch images keep their
                                    // original paths and sizes.
                                    val updatedImages = images.toMutableList()
                                    updatedImages[0] = updatedResult
                                    // Publishing Success again swaps in the upscaled bitmap and
                                    // clears the upscale status.
                                    _uiState.update {
                                        it.copy(
                                            genState = ImageGenState.Success(
                                                updatedResult, upscaled, bestDuration, updatedImages
                                            ),
                                            upscaleStatus = null
                                        )
                                    }
                                } catch (e: CancellationException) {
                                    // Cancellation is rethrown so the coroutine still cancels. Any
                                    // other failure is logged below and leaves the earlier Success
                                    // with the original image in place.
                                    throw e
                                } catch (e: Throwable) {
                                    Log.w("ImageGenVM", "Auto upscale skipped: ${e.message}")
                                    // Clears any status the upscale progress callback set before
                                    // the failure.
                                    _uiState.update { it.copy(upscaleStatus = null) }
                                }
                            }

        }
    }
}
