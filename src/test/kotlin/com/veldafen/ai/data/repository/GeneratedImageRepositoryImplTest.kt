/*
 * Checks the generated-image repository end to end against an in-memory Room database and the real
 * image storage manager under Robolectric. Saving writes a PNG under the app files directory along
 * with a row, and listing returns images newest first. Favouriting and upscaling update that row,
 * and deleting removes both the file and the row. JUnit builds a new test instance for each test,
 * so every test starts on an empty database, and close shuts it afterwards.
 */
package com.veldafen.ai.data.repository

import android.content.Context
import android.graphics.Bitmap
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.domain.ImageRepository
import com.veldafen.ai.data.local.ChatDatabase
import com.veldafen.ai.data.local.ImageStorageManager
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class GeneratedImageRepositoryImplTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val db = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).build()
    private val repo: ImageRepository = GeneratedImageRepositoryImpl(db, ImageStorageManager(context))

    @After
    fun close() = db.close()

    /**
     * Saves an 8x6 ARGB bitmap with fixed generation settings, so only the prompt differs between
     * saves. The returned record carries the id and stored path that the assertions check.
     */
    private suspend fun save(prompt: String) =
        repo.saveGeneratedImage(
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888), prompt, "blurry", 8, 6,
            steps = 20, cfgScale = 7f, seed = 42L, sampleMethod = "Euler", modelName = "sd-turbo", generationTimeMs = 900L,
        )

    @Test
    fun savedImagesAreFilesListedNewestFirstAndFavourited() = runBlocking {
        val first = save("a cat")
        // Keeps the two saves at least 2 ms apart, so the newest-first order asserted below does
        // not hang on a tie.
        Thread.sleep(2)
        val second = save("a dog")

        // The stored path is derived from the id as generated_images/<id>.png under filesDir, and
        // the file must not be empty.
        assertEquals(File(context.filesDir, "generated_images/${first.id}.png").absolutePath, first.imagePath)
        assertTrue(File(first.imagePath).length() > 0)
        val listed = repo.getAllImages().first()
        assertEquals(listOf(second.id, first.id), listed.map { it.id })
        assertEquals("sd-turbo", listed[1].modelName)

        repo.toggleFavorite(first.id, true)
        assertTrue(repo.getAllImages().first().single { it.id == first.id }.isFavorite)
    }

    @Test
    fun deletingRemovesFileAndRowAndUnknownIdsFailCleanly() = runBlocking {
        val image = save("a cat")

        assertTrue(repo.deleteImage(image.id))
        assertFalse(File(image.imagePath).exists())
        assertTrue(repo.getAllImages().first().isEmpty())
        // Deleting the same id a second time returns false rather than throwing, and exporting a
        // deleted image reports failure in its Result.
        assertFalse(repo.deleteImage(image.id))
        assertTrue(repo.exportToGallery(image.id).isFailure)
    }

    @Test
    fun upscaledPathReplacesTheStoredPathAndSize() = runBlocking {
        val image = save("a cat")
        // The row is found by its old path, not by id. The new path need not exist on disk, since
        // only the row is checked.
        repo.updateImagePath(image.imagePath, "/upscaled.png", 32, 24)

        val updated = repo.getAllImages().first().single()
        assertEquals(Triple("/upscaled.png", 32, 24), Triple(updated.imagePath, updated.width, updated.height))
    }
}
