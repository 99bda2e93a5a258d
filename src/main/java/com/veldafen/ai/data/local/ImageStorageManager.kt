package com.veldafen.ai.data.local

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream

/**
 * Keeps generated images as PNG files under filesDir/generated_images and copies them to the
 * device gallery on request.
 */
class ImageStorageManager(
    private val context: Context
) {
    /**
     * Writes the bitmap as `<id>.png` and returns the file's absolute path.
     */
    fun saveBitmap(bitmap: Bitmap, id: String): String {
        val file = File(imagesDir(context), "$id.png")
        FileOutputStream(file).use { out ->
            check(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) { "Could not encode image" }
        }
        return file.absolutePath
    }

    /**
     * Deletes the image file the path names; a file that is already gone is left as it is.
     */
    fun deleteImageFile(path: String) {
        resolveFile(context, path)?.delete()
    }

    /**
     * Copies the image into Pictures/Local AI through MediaStore and returns the new item's uri.
     */
    fun exportToGallery(path: String, title: String): Result<Uri> = runCatching {
        val source = resolveFile(context, path) ?: throw java.io.FileNotFoundException("Image file not found: $path")
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, source.name)
            put(MediaStore.Images.Media.TITLE, title)
            put(MediaStore.Images.Media.MIME_TYPE, mimeTypeOf(source))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + GALLERY_FOLDER)
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
        }
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            ?: error("MediaStore refused the image")
        try {
            val out = resolver.openOutputStream(uri) ?: error("Could not open $uri")
            out.use { stream -> source.inputStream().use { it.copyTo(stream) } }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                resolver.update(uri, ContentValues().apply { put(MediaStore.Images.Media.IS_PENDING, 0) }, null, null)
            }
        } catch (e: Exception) {
            resolver.delete(uri, null, null)
            throw e
        }
        uri
    }

    companion object {
        private const val IMAGES_DIR = "generated_images"
        private const val GALLERY_FOLDER = "Local AI"

        private fun imagesDir(context: Context): File = File(context.filesDir, IMAGES_DIR).apply { mkdirs() }

        private fun mimeTypeOf(file: File): String =
            when (file.extension.lowercase()) {
                "jpg", "jpeg" -> "image/jpeg"
                "webp" -> "image/webp"
                else -> "image/png"
            }

        /**
         * The stored image file for [path]: the path itself when that file exists, else a file of
         * the same name in the images folder; null when neither exists.
         */
        fun resolveFile(context: Context, path: String): File? {
            val direct = File(path)
            if (direct.isFile) return direct
            return File(File(context.filesDir, IMAGES_DIR), direct.name).takeIf { it.isFile }
        }
    }
}
