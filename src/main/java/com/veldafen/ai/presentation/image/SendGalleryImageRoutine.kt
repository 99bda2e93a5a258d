/*
 * Loads a saved gallery image from disk and opens it as the upscaler input. It switches to tab 1
 * and clears any earlier upscale result, path, status and error. If the file is missing, or
 * BitmapFactory cannot decode it and returns null, the routine returns without changing state.
 */
package com.veldafen.ai.presentation.image

import android.graphics.BitmapFactory
import com.veldafen.ai.domain.model.GeneratedImage
import kotlinx.coroutines.flow.update

class SendGalleryImageRoutine(
    private val image: GeneratedImage,
    private val model: ImageGeneratorViewModel
) {
    suspend fun run() {
        with(model) {
            val file = java.io.File(image.imagePath)
                            if (!file.exists()) return
                            val bmp = BitmapFactory.decodeFile(file.absolutePath) ?: return

                            _uiState.update {
                                it.copy(
                                    activeTab = 1,
                                    upscaleInputBitmap = bmp,
                                    upscaleResultBitmap = null,
                                    upscaleResultPath = null,
                                    upscaleStatus = null,
                                    upscaleError = null,
                                )
                            }

        }
    }
}
