/*
 * Click handler for one preset row: it selects the captured preset in the view model, then closes
 * the model picker by clearing modelOpen.
 */
package com.veldafen.ai.presentation.image

import androidx.compose.runtime.MutableState
import com.veldafen.ai.domain.model.DiffusionModelPreset

/** Sélectionne le préréglage puis ferme le sélecteur de modèle. */
private class SelectPresetAction(
    private val viewModel: ImageGeneratorViewModel,
    private val preset: DiffusionModelPreset,
    private val modelOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        viewModel.selectPreset(preset)
        modelOpen.value = false
    }
}
