/*
 * Builds one Gallery grid cell. GalleryItemContent is the per-index item body: it looks up the
 * image in items and hands it to GalleryGridItem with a click callback and a placement animation.
 * GalleryGridItem draws a square rounded card, loads its thumbnail in the background and overlays
 * a heart for favourites. The grid's item count must match items.size.
 */
package com.veldafen.ai.presentation.image

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.theme.AppMotion
import app.theme.appColors
import com.veldafen.ai.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.veldafen.ai.domain.model.GeneratedImage

/** Contenu d'une carte de la Galerie. */
internal class GalleryItemContent(
    private val items: List<GeneratedImage>,
    private val onSelectImage: (GeneratedImage) -> Unit,
) {
    /**
     * The function extends LazyGridItemScope so that animateItemPlacement is reachable, and the
     * opt-in is needed because that modifier is experimental.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun LazyGridItemScope.invoke(index: Int) {
        // An index outside items throws, so the grid must be given items.size as its count.
        val image = items[index]
        // The click lambda captures this image, so a click reports the image shown at composition.
        // animateItemPlacement animates moves only when the grid has item keys.
        GalleryGridItem(
            image = image,
            onClick = { onSelectImage(image) },
            modifier = Modifier.animateItemPlacement(AppMotion.createSlowSpring()),
        )
    }
}

/** Square gallery card: the image's thumbnail (loaded off the main thread), a heart when it is a favourite. */
@Composable
internal fun GalleryGridItem(image: GeneratedImage, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val colors = appColors()
    // The initial null means the card shows only its background until loading ends. Keying on
    // imagePath restarts the loader when the path changes.
    val thumbnail by produceState<ImageBitmap?>(null, image.imagePath) {
        // The load runs on the IO dispatcher. If it yields null, the card stays empty.
        value = withContext(Dispatchers.IO) { loadThumbnailBitmap(image.imagePath) }
    }
    // aspectRatio 1f makes the height equal to the column width. Clip comes before background and
    // clickable, so both the fill and the ripple keep the rounded corners.
    Box(
        modifier = modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(14.dp))
            .background(colors.surfaceSolid)
            .clickable(onClick = onClick),
    ) {
        thumbnail?.let {
            // Crop fills the square and trims non-square thumbnails. The prompt serves as the
            // accessibility text.
            Image(it, contentDescription = image.prompt, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        // The heart is drawn after the image, so it sits on top. Its null description marks it as
        // decorative.
        if (image.isFavorite) {
            Icon(
                painterResource(R.drawable.ic_lucide_heart),
                contentDescription = null,
                modifier = Modifier.align(Alignment.TopEnd).padding(6.dp).size(16.dp),
                tint = colors.accent,
            )
        }
    }
}
