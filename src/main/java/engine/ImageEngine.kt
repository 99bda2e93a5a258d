package engine

import android.graphics.Bitmap
import com.veldafen.ai.domain.model.ImageChatSettings
import com.veldafen.ai.domain.model.ImageGenerationEvent
import com.veldafen.ai.domain.model.ImageGenerationParams
import com.veldafen.ai.presentation.image.ImageGeneratorUiState
import kotlinx.coroutines.flow.Flow

/**
 * On-device image generation, as the image screen, the chat's Imagine mode and the upscaler
 * (which releases it to free the backend port) use it.
 */
interface ImageEngine {
    /** Streams progress, then one Completed or Error event, for one image. */
    fun generateImage(params: ImageGenerationParams): Flow<ImageGenerationEvent>

    /** One image from the Image Studio settings; throws when generation fails. */
    suspend fun generate(state: ImageGeneratorUiState, prompt: String): Bitmap

    /** One chat image with [modelId]; the result is the saved image's path. */
    suspend fun generate(
        modelId: String,
        prompt: String,
        settings: ImageChatSettings,
        onProgress: (String) -> Unit,
    ): Result<String>

    /** The model the backend currently serves, or null. */
    fun getActiveModelId(): String?

    /** Stops the backend. */
    fun release()
}
