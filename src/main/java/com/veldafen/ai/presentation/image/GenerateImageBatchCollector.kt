/*
 * Collects one batch's image-generation events. Progress and Error events replace genState in the
 * view model's shared UI state flow, while Completed events save the image through the repository.
 * Completed events also add to the passed-in Ref holders and result list, so the totals, the last
 * bitmap and the success flag outlive this collector. Error messages have symbol characters
 * removed before they are stored and sent as a toast.
 */
package com.veldafen.ai.presentation.image

import com.veldafen.ai.domain.model.GeneratedImage
import com.veldafen.ai.domain.model.ImageGenerationEvent
import com.veldafen.ai.domain.model.ImageGenerationParams
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import android.graphics.Bitmap
import kotlin.jvm.internal.Ref
import java.util.regex.Pattern

private class GenerateImageBatchCollector(
    val viewModel: ImageGeneratorViewModel,
    val totalTime: Ref.LongRef,
    val lastBitmap: Ref.ObjectRef<Bitmap>,
    val prompt: String,
    val state: ImageGeneratorUiState,
    val params: ImageGenerationParams,
    val currentSeed: Long,
    val batchResults: MutableList<GeneratedImage>,
    val batchSuccess: Ref.BooleanRef,
    val batchIdx: Int,
    val totalBatches: Int
) : FlowCollector<ImageGenerationEvent> {

    /**
     * Only Progress, Completed and Error are handled; any other event type returns without effect.
     */
    override suspend fun emit(event: ImageGenerationEvent) {
        if (event is ImageGenerationEvent.Progress) {
            val stepsVal = event.step
            val totalStepsVal = event.totalSteps
            val elapsed = event.timeElapsedMs
            val bitmapVal = event.intermediateBitmap

            // Guards against a non-positive totalSteps and clamps the result to 0..1; for example,
            // step 15 of 20 gives 0.75.
            val progressVal = if (totalStepsVal > 0)
                (stepsVal.toFloat() / totalStepsVal).coerceIn(0f, 1f)
            else 0f

            val uiStateFlow: MutableStateFlow<ImageGeneratorUiState> = viewModel._uiState
            // Retry until the state update is applied atomically
            while (true) {
                val current = uiStateFlow.value
                // Each pass copies the freshly read value, so fields that other writers changed in
                // between are kept.
                if (uiStateFlow.compareAndSet(current, current.copy(
                    genState = ImageGenState.Generating(stepsVal, totalStepsVal, elapsed, progressVal, bitmapVal, batchIdx, totalBatches)))) break
            }
            return
        }
        if (event is ImageGenerationEvent.Completed) {
            // Generation time is added, not assigned, so the Ref keeps a running sum across
            // completions.
            this.totalTime.element += event.generationTimeMs
            this.lastBitmap.element = event.bitmap

            val bitmapObj = event.bitmap
            val promptStr = prompt
            // Only the negative prompt is trimmed; the prompt is saved as given.
            val negativePromptStr = state.negativePrompt.trim()
            val width = event.bitmap.width
            val height = event.bitmap.height
            val paramsSteps = params.steps
            val cfgScale = params.cfgScale
            val seed = currentSeed
            // The Karras suffix is added only when karrasSchedule is set, so a display name X
            // becomes "X Karras".
            val samplerName = state.sampleMethod.displayName + (if (state.karrasSchedule) " Karras" else "")
            val modelName = state.selectedPreset.name
            val genTimeMs = event.generationTimeMs

            val img = viewModel.repository.saveGeneratedImage(
                bitmapObj, promptStr, negativePromptStr, width, height, paramsSteps, cfgScale, seed, samplerName, modelName, genTimeMs
            )
            this.batchResults.add(img)
            // This is set after the save returns, so a save that throws leaves the success flag
            // untouched.
            this.batchSuccess.element = true
            return
        }
        if (event is ImageGenerationEvent.Error) {
            val errorMsg = event.message
            // Strip symbol and unassigned characters (such as emoji) before showing the message
            val cleaned = Pattern.compile("[\\p{So}\\p{Cn}]").matcher(errorMsg).replaceAll("")
            val finalMessage = cleaned.trim()
            val uiStateFlow: MutableStateFlow<ImageGeneratorUiState> = viewModel._uiState
            while (true) {
                val current = uiStateFlow.value
                if (uiStateFlow.compareAndSet(current, current.copy(genState = ImageGenState.Error(finalMessage)))) break
            }

            this.viewModel._events.emit(ImageGeneratorEvent.Toast(finalMessage))
        }
    }
}
