package com.veldafen.ai.presentation.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.io.File

/**
 * LruCache for gallery thumbnail bitmaps.
 *
 * Keyed by [String] (image file path). The cache is sized in bytes so large
 * thumbnails cannot exceed the budget.
 *
 * Thread-safe: [LruCache] is internally synchronised.
 */
internal object GalleryImageCache {
    /** 64 MiB budget for decoded thumbnails. */
    private const val MAX_SIZE_BYTES: Int = 64 * 1024 * 1024

    private val memoryCache: LruCache<String, ImageBitmap> =
        object : LruCache<String, ImageBitmap>(MAX_SIZE_BYTES) {
            override fun sizeOf(key: String, value: ImageBitmap): Int {
                // ARGB_8888: 4 bytes per pixel
                val bitmap = value.asAndroidBitmap()
                // Units must match MAX_SIZE_BYTES: a 512x384 entry counts 786,432 bytes, so about
                // 85 of them fit in 64 MiB.
                return bitmap.width * bitmap.height * 4
            }
        }

    /**
     * Returns the cached thumbnail for [path] if present. Otherwise loads it from
     * disk using [BitmapFactory] with a downsampled sample size, targeting the
     * given [targetSize] in pixels, and caches the result.
     *
     * For files that don't exist or fail to decode, returns null.
     */
    fun loadThumbnail(path: String, targetSize: Int = 512): ImageBitmap? {
        memoryCache.get(path)?.let { return it }
        return runCatching {
            val file = File(path)
            // Because runCatching is inline, this returns null from loadThumbnail itself, and
            // nothing is cached.
            if (!file.exists()) return null

            // Read image dimensions without loading pixels
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.absolutePath, opts)
            // Non-positive bounds mean the file could not be read as an image.
            if (opts.outWidth <= 0 || opts.outHeight <= 0) return null

            // Calculate sample size to downsample to target size
            var sampleSize = 1
            if (opts.outWidth > targetSize || opts.outHeight > targetSize) {
                val halfWidth = opts.outWidth / 2
                val halfHeight = opts.outHeight / 2
                // Doubles only while both halved sides still reach targetSize, so each side stays
                // at least targetSize. For example, 4000x3000 at 512 gives sampleSize 4 and
                // decodes to 1000x750.
                while (halfWidth / sampleSize >= targetSize && halfHeight / sampleSize >= targetSize) {
                    sampleSize *= 2
                }
            }

            val decodeOpts = BitmapFactory.Options().apply {
                inSampleSize = sampleSize
                // Matches the 4 bytes per pixel assumed in sizeOf.
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            val bitmap = BitmapFactory.decodeFile(file.absolutePath, decodeOpts)
                ?: return null
            val entry = bitmap.asImageBitmap()
            // Only successful decodes are cached, so missing or undecodable files are read again
            // on every call.
            put(path, entry)
            entry
        }.getOrNull()
    }

    /**
     * Loads a full-resolution image from disk using [BitmapFactory] with dimension
     * validation and downsampling of very large images.
     * Returns null on file-not-found, invalid dimensions, or decode failure.
     * The result is not cached.
     */
    fun loadFullImage(path: String): ImageBitmap? =
        runCatching {
            val file = File(path)
            if (!file.exists()) return null

            // Read image dimensions without loading pixels
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.absolutePath, opts)
            if (opts.outWidth <= 0 || opts.outHeight <= 0) return null

            // Calculate sample size to limit decoded size (e.g. 2048px)
            val maxDim = 2048
            var sampleSize = 1
            if (opts.outWidth > maxDim || opts.outHeight > maxDim) {
                val halfWidth = opts.outWidth / 2
                val halfHeight = opts.outHeight / 2
                // Same rule against maxDim: 8000x6000 gives sampleSize 2 and decodes to 4000x3000.
                while (halfWidth / sampleSize >= maxDim && halfHeight / sampleSize >= maxDim) {
                    sampleSize *= 2
                }
            }

            val decodeOpts = BitmapFactory.Options().apply {
                inSampleSize = sampleSize
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            BitmapFactory.decodeFile(file.absolutePath, decodeOpts)?.let { it.asImageBitmap() }
        }.getOrNull()

    /** Returns a previously cached entry, or null on miss. */
    fun get(path: String): ImageBitmap? = memoryCache.get(path)

    /** Stores a thumbnail directly. */
    fun put(path: String, bitmap: ImageBitmap) {
        // Replaces any entry for the same path. Least-recently-used entries are evicted once the
        // byte total exceeds the budget.
        memoryCache.put(path, bitmap)
    }

    /**
     * Evicts the thumbnail for a specific path.
     */
    fun remove(path: String) {
        memoryCache.remove(path)
    }
}
