/*
 * Loads images off the main thread and shows them as tappable square thumbnails.
 * `rememberImageBitmap` ties a background decode to the composition, keyed by path and size.
 * `ImageThumbnail` reads that state and draws a spinner until a bitmap arrives, then draws the
 * cropped image in the same rounded box.
 */
package app.ui.util2

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import app.theme.appColors
import app.ui.components.LoadingSpinner
import app.ui.components.pressScale
import com.veldafen.ai.presentation.image.GalleryImageCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The image at [path] decoded off the main thread through [GalleryImageCache] (sides near [targetSize]); null until loaded or when unreadable. */
@Composable
fun rememberImageBitmap(path: String, targetSize: Int): ImageBitmap? {
    // `produceState` keeps one state and restarts only its loader when `path` or `targetSize`
    // changes. The bitmap already shown stays until the new decode finishes, and leaving the
    // composition cancels a decode still running.
    val bitmap by produceState<ImageBitmap?>(null, path, targetSize) {
        // The decode runs on the IO dispatcher, and only the assignment happens back on the
        // composition's context. A null result from the cache leaves the value at null.
        value = withContext(Dispatchers.IO) { GalleryImageCache.loadThumbnail(path, targetSize) }
    }
    return bitmap
}

/** A square thumbnail of the image at [imagePath] (a spinner while it loads); tapping it runs [onClick]. */
@Composable
fun ImageThumbnail(imagePath: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The box is 180dp, so at a density of 2.75 it is about 495px; a 512 target is close to that.
    val bitmap = rememberImageBitmap(imagePath, 512)
    // One source is shared by `pressScale` and `clickable`, so the shrink follows real presses.
    // With `indication = null` there is no ripple, and the scale is the only press feedback.
    val interactionSource = remember { MutableInteractionSource() }
    // `clip` comes before `background`, so the surface fill gets the 18dp rounded corners.
    // `clickable` comes after both, so the touch area is the clipped square.
    Box(
        modifier
            .size(180.dp)
            .pressScale(0.98f, interactionSource)
            .clip(RoundedCornerShape(18.dp))
            .background(appColors().surface2)
            .clickable(interactionSource = interactionSource, indication = null, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        if (bitmap != null) {
            // `Crop` fills the whole square; a wide or tall image loses its overflowing edges
            // rather than being letterboxed.
            Image(bitmap, contentDescription = null, contentScale = ContentScale.Crop)
        } else {
            // Null also means unreadable, so an image that can't be loaded keeps the spinner.
            LoadingSpinner(size = 24.dp)
        }
    }
}
