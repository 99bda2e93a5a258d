/*
 * Adapts a span function that takes an image into the per-index form the lazy grid's span
 * parameter expects, by looking up items[index].
 */
package com.veldafen.ai.presentation.image

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.veldafen.ai.domain.model.GeneratedImage

/** Adaptateur de `span` par index sur la liste des images. */
private class ItemSpanAt(
    private val span: (LazyGridItemSpanScope, GeneratedImage) -> GridItemSpan,
    private val items: List<GeneratedImage>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The index must lie within items, or the lookup throws.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
