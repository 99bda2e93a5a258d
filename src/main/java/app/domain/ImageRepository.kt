/*
 * Declares the contract for generated images: saving a bitmap along with the settings that
 * produced it, listing the images, marking favourites, deleting, exporting to the gallery and
 * replacing a stored path. Every call except getAllImages suspends, so callers run them in a
 * coroutine, and the image list arrives through a Flow rather than as a return value.
 */
package app.domain

import android.graphics.Bitmap
import android.net.Uri
import com.veldafen.ai.domain.model.GeneratedImage
import kotlinx.coroutines.flow.Flow

interface ImageRepository {
    suspend fun deleteImage(id: String): Boolean

    suspend fun exportToGallery(id: String): Result<Uri>

    fun getAllImages(): Flow<List<GeneratedImage>>

    suspend fun saveGeneratedImage(
        bitmap: Bitmap,
        prompt: String,
        negativePrompt: String,
        width: Int,
        height: Int,
        steps: Int,
        cfgScale: Float,
        seed: Long,
        sampleMethod: String,
        modelName: String,
        generationTimeMs: Long,
    ): GeneratedImage

    suspend fun toggleFavorite(id: String, isFavorite: Boolean)

    /**
     * The path and the dimensions are replaced together for every image stored under oldPath.
     */
    suspend fun updateImagePath(oldPath: String, newPath: String, width: Int, height: Int)
}
