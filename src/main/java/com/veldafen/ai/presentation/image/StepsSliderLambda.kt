/*
 * Truncates the slider's Float to an Int step count, so 24.7 sets 24.
 */
package com.veldafen.ai.presentation.image

private class StepsSliderLambda(
    private val viewModel: ImageGeneratorViewModel,
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        viewModel.setSteps(value.toInt())
    }
}
