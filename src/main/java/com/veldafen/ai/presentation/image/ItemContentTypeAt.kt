package com.veldafen.ai.presentation.image

import com.veldafen.ai.domain.model.GeneratedImage

/** Adaptateur de `contentType` par index sur la liste des images. */
private class ItemContentTypeAt(
    private val contentType: (GeneratedImage) -> Any?,
    private val items: List<GeneratedImage>,
) : (Int) -> Any? {
    /**
     * Same index rule as the key: items must match the grid's count.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
