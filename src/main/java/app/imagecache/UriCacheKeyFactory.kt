package app.imagecache

import android.content.ContentResolver.SCHEME_ANDROID_RESOURCE
import android.content.res.Configuration.UI_MODE_NIGHT_MASK
import android.net.Uri
import images.ImageRequestContext

/**
 * Builds the image cache key from the [Uri]; resource URIs also carry the night mode bits
 * of the current configuration.
 */
class UriCacheKeyFactory : KeyFunction {
    override fun key(data: Any, requestContext: ImageRequestContext): String {
        // Throws ClassCastException if data is not a Uri.
        val dataUri = data as Uri
        return if (dataUri.scheme == SCHEME_ANDROID_RESOURCE) {
            // Always be sure to include night/day result in the key.
            val resources = requestContext.a.resources
            val uiMode = resources.configuration.uiMode and UI_MODE_NIGHT_MASK
            // The suffix is "-32" in night mode and "-16" in day mode, so one resource URI gets a
            // separate entry for each mode.
            dataUri.toString() + "-$uiMode"
        } else {
            dataUri.toString()
        }
    }
}
