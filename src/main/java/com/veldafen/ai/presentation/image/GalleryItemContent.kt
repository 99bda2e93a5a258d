package com.veldafen.ai.presentation.image

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.theme.AppMotion
import com.veldafen.ai.domain.model.GeneratedImage

/** Contenu d'une carte de la Galerie. */
private class GalleryItemContent(
    private val items: List<GeneratedImage>,
    private val onSelectImage: (GeneratedImage) -> Unit,
) {
    /**
     * animateItemPlacement is experimental in foundation, hence the opt-in.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun LazyGridItemScope.invoke(index: Int) {
        // The image is read once, so the click reports this card's own image.
        val image = items[index]
        // The slow spring animates a card sliding to its new slot when the list changes.
        GalleryGridItem(
            image = image,
            onClick = { onSelectImage(image) },
            modifier = Modifier.animateItemPlacement(AppMotion.createSlowSpring()),
        )
    }
}
