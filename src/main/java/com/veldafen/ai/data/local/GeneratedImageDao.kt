package com.veldafen.ai.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * Data Access Object for generated images.
 */
@Dao
interface GeneratedImageDao {
    /**
     * Get all generated images ordered by newest first.
     */
    @Query("SELECT * FROM generated_images ORDER BY createdAt DESC")
    fun getAllImages(): Flow<List<GeneratedImageEntity>>

    /**
     * Get favorite images only.
     */
    @Query("SELECT * FROM generated_images WHERE isFavorite = 1 ORDER BY createdAt DESC")
    fun getFavoriteImages(): Flow<List<GeneratedImageEntity>>

    /**
     * Get a single image by ID.
     */
    @Query("SELECT * FROM generated_images WHERE id = :id")
    suspend fun getImageById(id: String): GeneratedImageEntity?

    /**
     * Insert a new image into the library.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertImage(image: GeneratedImageEntity)

    /**
     * Delete an image by ID.
     */
    @Query("DELETE FROM generated_images WHERE id = :id")
    suspend fun deleteImageById(id: String)

    /**
     * Delete all images.
     */
    @Query("DELETE FROM generated_images")
    suspend fun deleteAllImages()

    /**
     * Set the favorite status of an image.
     */
    @Query("UPDATE generated_images SET isFavorite = :isFavorite WHERE id = :id")
    suspend fun setFavorite(id: String, isFavorite: Boolean)

    /**
     * Get image count.
     */
    @Query("SELECT COUNT(*) FROM generated_images")
    fun getImageCount(): Flow<Int>

    /**
     * Update an image's path and dimensions.
     */
    @Query("UPDATE generated_images SET filePath = :newPath, width = :width, height = :height WHERE filePath = :oldPath")
    suspend fun updateImagePath(oldPath: String, newPath: String, width: Int, height: Int)
}
