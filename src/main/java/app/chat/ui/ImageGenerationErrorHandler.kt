/*
 * Error step of a flow that logs the failure, stores a message in the shared holder and clears
 * both image-generating flags. Nothing is emitted to the collector.
 */
package app.chat.ui

import android.util.Log
import com.veldafen.ai.presentation.chat.ChatViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

// Coroutine that handles image generation errors, resetting the generating state
class ImageGenerationErrorHandler<T>(
    private val resultHolder: Ref.ObjectRef<String?>,
    private val viewModel: ChatViewModel,
) : suspend (FlowCollector<T>, Throwable) -> Unit {

    override suspend fun invoke(emitter: FlowCollector<T>, error: Throwable) {
        Log.e("ChatViewModel", "Image generation failed", error)
        // When the error has no localized message, a fixed text is stored instead.
        resultHolder.element = error.localizedMessage ?: "Failed to generate image"
        // Both the standalone flag and the copy in the UI state are reset, so they stay in step.
        viewModel._isGeneratingImage.value = false
        viewModel._uiState.update { it.copy(isGeneratingImage = false) }
    }
}
