package com.veldafen.ai.presentation.image

import androidx.compose.runtime.MutableState

/** Ferme le sélecteur de modèle puis navigue vers l'écran des modèles. */
private class NavigateToModelsAction(
    private val onNavigateToModels: () -> Unit,
    private val modelOpen: MutableState<Boolean>,
) : () -> Unit {
    /**
     * The selector is closed first, so it is already closed when navigation runs.
     */
    override fun invoke() {
        modelOpen.value = false
        onNavigateToModels()
    }
}
