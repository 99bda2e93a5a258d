package com.veldafen.ai.presentation.image

import com.veldafen.ai.domain.model.GeneratedImage

/** Adaptateur de `key` par index sur la liste des images. */
private class ItemKeyAt(
    private val key: (GeneratedImage) -> Any,
    private val items: List<GeneratedImage>,
) : (Int) -> Any {
    /**
     * An index outside items throws; items must match the grid's count.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
