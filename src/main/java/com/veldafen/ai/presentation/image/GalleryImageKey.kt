package com.veldafen.ai.presentation.image

import com.veldafen.ai.domain.model.GeneratedImage

/** Clé stable par image pour la grille de la Galerie. */
private object GalleryImageKey : (GeneratedImage) -> Any {
    /**
     * Keying by id keeps each card's identity when images move or change.
     */
    override fun invoke(image: GeneratedImage) = image.id
}
