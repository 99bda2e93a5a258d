package app.images

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.MimeTypeMap
import app.dimension.PixelDimension
import app.dimension.Scale
import options.StringOptions
import sizing.Dimension
import java.io.Closeable

/**
 * Closes this [Closeable], rethrowing runtime exceptions and ignoring any other exception.
 */
fun Closeable.closeQuietly() {
    try {
        this.close()
    } catch (e: RuntimeException) {
        throw e
    } catch (ignored: Exception) {
        // Do nothing.
    }
}

/**
 * Try to get the mime type for this [url].
 */
fun MimeTypeMap.getMimeType(url: String?): String? {
    // A null or blank URL returns null without a lookup.
    if (url == null) {
        return null
    } else if (url.isBlank()) {
        return null
    }
    // For example, "dir/photo.jpg?size=2#top" gives "jpg". A last segment with no dot gives an
    // empty extension.
    return getMimeTypeFromExtension(
        url
            .substringBefore('#') // Strip the fragment.
            .substringBefore('?') // Strip the query.
            .substringAfterLast('/') // Get the last path segment.
            .substringAfterLast('.', ""), // Get the extension.
    )
}

fun Uri.isAssetUri(): Boolean {
    // Only file URIs whose first path segment is android_asset match.
    return scheme == ContentResolver.SCHEME_FILE && pathSegments.firstOrNull() == "android_asset"
}

fun resolveSize(dimension: Dimension, scale: Scale): Int {
    return when (dimension) {
        is PixelDimension -> dimension.px
        else -> when (scale) {
            // Non-pixel dimensions become sentinels: Int.MIN_VALUE for FILL and Int.MAX_VALUE for
            // FIT.
            Scale.FILL -> Int.MIN_VALUE
            Scale.FIT -> Int.MAX_VALUE
        }
    }
}

/**
 * The NewApi lint check is suppressed because Bitmap.Config.HARDWARE only exists from API 26.
 */
@SuppressLint("NewApi")
val HARDWARE_CONFIG: Bitmap.Config = Bitmap.Config.HARDWARE

val ALLOWED_CONFIGS: Array<Bitmap.Config> =
    arrayOf(
        Bitmap.Config.ARGB_8888,
        Bitmap.Config.RGBA_F16
    )

// Options built from an empty list of strings
val EMPTY_OPTIONS: StringOptions = StringOptions(ArrayList<String>(20).toTypedArray())
