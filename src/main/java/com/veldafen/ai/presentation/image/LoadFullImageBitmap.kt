/*
 * Suspending wrapper that hands full-image loading for a path to GalleryImageCache.
 */
package com.veldafen.ai.presentation.image

internal suspend fun loadFullImageBitmap(imagePath: String) =
    GalleryImageCache.loadFullImage(imagePath)
