/*
 * Collects the events of one image generation. Each progress step becomes a status string on the
 * view model, a finished bitmap is saved along with its settings, and an error keeps its message.
 * Results go into the ObjectRef holders the caller passed in, so the caller reads imagePathRef and
 * errorRef after collection ends.
 */
package app.chat.ui

import com.veldafen.ai.domain.model.DiffusionModelPreset
import com.veldafen.ai.domain.model.ImageChatSettings
import com.veldafen.ai.domain.model.ImageGenerationEvent
import com.veldafen.ai.domain.model.ImageGenerationParams
import com.veldafen.ai.presentation.chat.ChatViewModel
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

class ImageGenerationCollector(
    private val viewModel: ChatViewModel,
    private val prompt: String,
    private val settings: ImageChatSettings,
    private val params: ImageGenerationParams,
    private val seed: Long,
    private val modelRef: Ref.ObjectRef<DiffusionModelPreset?>,
    private val imagePathRef: Ref.ObjectRef<String?>,
    private val errorRef: Ref.ObjectRef<String?>,
) : FlowCollector<ImageGenerationEvent> {

    override suspend fun emit(value: ImageGenerationEvent) {
        when (value) {
            is ImageGenerationEvent.Progress -> {
                // Step 3 of 20 is shown as "Step 3/20".
                viewModel._imageGenStatus.value =
                    "Step ${value.step}/${value.totalSteps}"
            }

            is ImageGenerationEvent.Completed -> {
                // Width and height come from the bitmap itself; the sampler label gets " Karras"
                // appended when karrasSchedule is set, and modelRef must already hold a model
                // because !! throws on null.
                val result = viewModel.generatedImageRepository.saveGeneratedImage(
                    value.bitmap,
                    prompt,
                    settings.negativePrompt,
                    value.bitmap.width,
                    value.bitmap.height,
                    params.steps,
                    params.cfgScale,
                    seed,
                    settings.sampleMethod.displayName +
                            if (settings.karrasSchedule) " Karras" else "",
                    modelRef.element!!.name,
                    value.generationTimeMs,
                )
                imagePathRef.element = result.imagePath
            }

            is ImageGenerationEvent.Error -> {
                errorRef.element = value.message
            }
            else -> Unit
        }
    }
}
