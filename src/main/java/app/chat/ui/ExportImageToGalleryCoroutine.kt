package app.chat.ui

import com.veldafen.ai.data.local.ImageStorageManager
import com.veldafen.ai.presentation.chat.ChatViewModel

import java.io.File

import kotlinx.coroutines.flow.firstOrNull

/**
 * Exports an image to the gallery: looks up the stored record by filePath,
 * and falls back to saving the file as a new generated image if no record is found.
 */
internal suspend fun exportImageToGallery(
    viewModel: ChatViewModel,
    filePath: String
) {
    // Only the first emission of the flow is read; if the flow emits nothing, the list is empty.
    val allImages = viewModel.generatedImageRepository.getAllImages()
        .firstOrNull() ?: emptyList()
    val dbRecord = allImages.find { it.imagePath == filePath }
    if (dbRecord != null) {
        viewModel.generatedImageRepository.exportToGallery(dbRecord.id)
    } else {
        // If resolveFile gives null, filePath is used directly as a file path.
        val sourceFile = ImageStorageManager.resolveFile(viewModel.context, filePath)
            ?: File(filePath)
        // A file that is missing or cannot be decoded is skipped, and nothing is exported.
        if (sourceFile.exists()) {
            val bitmap = android.graphics.BitmapFactory.decodeFile(sourceFile.absolutePath)
            if (bitmap != null) {
                // exportToGallery needs a record id, so the file is first stored with fixed
                // metadata.
                val saved = viewModel.generatedImageRepository.saveGeneratedImage(
                    bitmap = bitmap, prompt = "Nimbus Image",
                    negativePrompt = "", width = bitmap.width, height = bitmap.height,
                    steps = 20, cfgScale = 7f, seed = 0L,
                    sampleMethod = "", modelName = "Nimbus",
                    generationTimeMs = 0L
                )
                viewModel.generatedImageRepository.exportToGallery(saved.id)
            }
        }
    }
}
