/*
 * Copies an image given by URI string into app-private storage as an upright JPEG whose longest
 * side is at most 1024 pixels, and deletes such copies. import reads the size, decodes with a
 * power-of-two sample size, applies the EXIF orientation, scales down and writes the file under a
 * random name. The local output and bitmap track what must be deleted or recycled if a step fails.
 * delete only removes files sitting directly in the attachments directory.
 */
package com.veldafen.ai.data.local

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImageAttachmentStore(
    private val context: Context
) {
    /**
     * Recomputed on every access, so the directory is recreated if it was removed.
     */
    private val attachmentsDir: File
        get() = File(context.filesDir, "chat_images").apply { mkdirs() }

    /**
     * Runs on the IO dispatcher; any failure other than cancellation becomes Result.failure.
     */
    suspend fun import(uriString: String): Result<String> = withContext(Dispatchers.IO) {
        var output: File? = null
        var bitmap: Bitmap? = null
        try {
            val source = Uri.parse(uriString)
            val resolver = context.contentResolver
            // The bounds pass reads only dimensions; if the stream is null or not an image, the
            // require below fails.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            resolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            require(bounds.outWidth > 0 && bounds.outHeight > 0) { "The selected file is not a readable image." }

            var sampleSize = 1
            // For 4000x3000: 2000 and 1500 are both at least 1024, so sampleSize becomes 2; 1000
            // is below 1024, so it stops and the decode is about 2000x1500.
            while (bounds.outWidth / (sampleSize * 2) >= MAX_IMAGE_EDGE &&
                bounds.outHeight / (sampleSize * 2) >= MAX_IMAGE_EDGE) sampleSize *= 2
            val decodeOptions = BitmapFactory.Options().apply {
                inSampleSize = sampleSize
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            // A fresh stream is opened because the bounds pass consumed the first one.
            val decoded = resolver.openInputStream(source)?.use {
                BitmapFactory.decodeStream(it, null, decodeOptions)
            } ?: error("The selected image could not be decoded.")

            // Any error reading EXIF falls back to normal orientation instead of failing the
            // import.
            val orientation = runCatching {
                resolver.openInputStream(source)?.use {
                    ExifInterface(it).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL
                    )
                } ?: ExifInterface.ORIENTATION_NORMAL
            }.getOrDefault(ExifInterface.ORIENTATION_NORMAL)
            // Set before rotating so the decoded bitmap is recycled if rotation throws.
            bitmap = decoded
            val upright = rotateForExif(decoded, orientation)
            // rotateForExif returns its input unchanged for normal or unknown orientations, and
            // that bitmap must not be recycled.
            if (upright !== decoded) decoded.recycle()
            bitmap = upright

            val largestSide = maxOf(upright.width, upright.height)
            // Continuing 2000x1500: scale 0.512 gives 1024x768; coerceIn keeps a very thin side
            // from rounding to 0.
            val prepared = if (largestSide > MAX_IMAGE_EDGE) {
                val scale = MAX_IMAGE_EDGE.toFloat() / largestSide.toFloat()
                val scaled = Bitmap.createScaledBitmap(
                    upright,
                    (upright.width * scale).toInt().coerceIn(1, MAX_IMAGE_EDGE),
                    (upright.height * scale).toInt().coerceIn(1, MAX_IMAGE_EDGE),
                    true
                )
                if (scaled !== upright) upright.recycle()
                bitmap = scaled
                scaled
            } else upright

            output = File(attachmentsDir, "${UUID.randomUUID()}.jpg")
            BufferedOutputStream(FileOutputStream(output), 8192).use {
                check(prepared.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it)) {
                    "The selected image could not be saved."
                }
            }
            // bitmap is cleared after recycling so a failed length check does not recycle it a
            // second time.
            prepared.recycle()
            bitmap = null
            check(output.length() > 0L) { "The selected image could not be saved." }
            Result.success(output.absolutePath)
        } catch (error: CancellationException) {
            output?.delete()
            bitmap?.recycle()
            throw error
        } catch (error: Throwable) {
            output?.delete()
            bitmap?.recycle()
            Result.failure(error)
        }
    }

    suspend fun importImage(uriString: String): Result<String> = import(uriString)

    /**
     * Blank or null paths, files outside the attachments directory or in its subfolders are
     * ignored, and errors are swallowed.
     */
    fun delete(path: String?) {
        if (path.isNullOrBlank()) return
        runCatching {
            val file = File(path)
            if (file.parentFile?.canonicalFile != attachmentsDir.canonicalFile) return@runCatching
            file.delete()
        }
    }

    companion object {
        const val MAX_IMAGE_EDGE = 1024
        const val JPEG_QUALITY = 92

        /**
         * ROTATE_270 uses -90 degrees; TRANSPOSE and TRANSVERSE rotate then mirror horizontally. A
         * 90-degree turn swaps width and height.
         */
        internal fun rotateForExif(source: Bitmap, orientation: Int): Bitmap {
            val matrix = android.graphics.Matrix()
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90f)
                ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180f)
                ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(-90f)
                ExifInterface.ORIENTATION_TRANSPOSE -> {
                    matrix.setRotate(90f)
                    matrix.postScale(-1f, 1f)
                }

                ExifInterface.ORIENTATION_TRANSVERSE -> {
                    matrix.setRotate(-90f)
                    matrix.postScale(-1f, 1f)
                }

                ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1f, 1f)
                ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.setScale(1f, -1f)
                else -> return source
            }
            return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        }
    }
}
