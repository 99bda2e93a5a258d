/*
 * Persists generated images in two places: the pixel data as a file through ImageStorageManager,
 * and the metadata row, including that file's path, through the database's generated-image DAO.
 * Reads map DAO entities to GeneratedImage domain objects as they arrive. Deleting and exporting
 * look the row up first, because the file's location is kept only in the row's imagePath.
 */
package com.veldafen.ai.data.repository

import android.graphics.Bitmap
import android.net.Uri
import com.veldafen.ai.data.local.ChatDatabase
import com.veldafen.ai.data.local.GeneratedImageEntity
import com.veldafen.ai.data.local.ImageStorageManager
import com.veldafen.ai.domain.model.GeneratedImage
import app.domain.ImageRepository
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class GeneratedImageRepositoryImpl(
    private val database: ChatDatabase,
    private val imageStorageManager: ImageStorageManager
) : ImageRepository {

    /**
     * Declared with a getter, so the DAO is requested from the database on every access rather
     * than stored in a field.
     */
    private val dao get() = database.generatedImageDao()

    override fun getAllImages(): Flow<List<GeneratedImage>> {
        return dao.getAllImages().map { list -> list.map { it.toDomain() } }
    }

    /**
     * Not declared in ImageRepository, so only callers holding this concrete class can reach it;
     * the same holds for getImageById.
     */
    fun getFavoriteImages(): Flow<List<GeneratedImage>> {
        return dao.getFavoriteImages().map { list -> list.map { it.toDomain() } }
    }

    suspend fun getImageById(id: String): GeneratedImage? {
        return dao.getImageById(id)?.toDomain()
    }

    override suspend fun saveGeneratedImage(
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
        generationTimeMs: Long
    ): GeneratedImage {
        // This single random UUID is both the row's id and the name handed to the storage manager,
        // which ties the file to its row.
        val imageId = UUID.randomUUID().toString()
        
        // Save bitmap to disk
        val savedPath = imageStorageManager.saveBitmap(bitmap, imageId)
        
        // isFavorite always starts false, and createdAt records the wall-clock time of saving
        // rather than of generation.
        val image = GeneratedImage(
            id = imageId,
            prompt = prompt,
            negativePrompt = negativePrompt,
            imagePath = savedPath,
            width = width,
            height = height,
            steps = steps,
            cfgScale = cfgScale,
            seed = seed,
            sampleMethod = sampleMethod,
            modelName = modelName,
            generationTimeMs = generationTimeMs,
            createdAt = System.currentTimeMillis(),
            isFavorite = false
        )
        
        dao.insertImage(GeneratedImageEntity.fromDomain(image))
        return image
    }

    override suspend fun deleteImage(id: String): Boolean {
        // The row is read before anything is removed because it holds the file path; an unknown id
        // returns false and nothing is deleted.
        val entity = dao.getImageById(id) ?: return false
        imageStorageManager.deleteImageFile(entity.imagePath)
        dao.deleteImageById(id)
        return true
    }

    override suspend fun toggleFavorite(id: String, isFavorite: Boolean) {
        dao.setFavorite(id, isFavorite)
    }

    override suspend fun exportToGallery(id: String): Result<Uri> {
        val entity = dao.getImageById(id) ?: return Result.failure(IllegalStateException("Image not found"))
        return imageStorageManager.exportToGallery(entity.imagePath, entity.prompt)
    }

    override suspend fun updateImagePath(oldPath: String, newPath: String, width: Int, height: Int) {
        dao.updateImagePath(oldPath, newPath, width, height)
    }
}
