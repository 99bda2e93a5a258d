/*
 * Sends a slider's Float strength directly to the view model, with no clamping here.
 */
package com.veldafen.ai.presentation.image

private class DenoiseStrengthSliderLambda(
    private val viewModel: ImageGeneratorViewModel,
) : (Float) -> Unit {
    override fun invoke(strength: Float) {
        viewModel.setDenoiseStrength(strength)
    }
}
