package com.veldafen.ai.presentation.image

import com.veldafen.ai.domain.model.GeneratedImage

/** Type de contenu par défaut des images de la grille : aucun (`null`). */
private object NullItemKey : (GeneratedImage) -> Any? {
    /**
     * Null puts every image in one shared content type.
     */
    override fun invoke(image: GeneratedImage): Any? = null
}
