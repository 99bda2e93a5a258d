/*
 * Suspending wrapper that asks GalleryImageCache for a thumbnail, always passing 512 as its second
 * argument.
 */
package com.veldafen.ai.presentation.image

internal suspend fun loadThumbnailBitmap(imagePath: String) =
    GalleryImageCache.loadThumbnail(imagePath, 512)
