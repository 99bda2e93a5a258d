/*
 * Hands a slider's Float value unchanged to the view model's CFG scale setter.
 */
package com.veldafen.ai.presentation.image

private class CfgScaleSliderLambda(
    private val viewModel: ImageGeneratorViewModel,
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        viewModel.setCfgScale(value)
    }
}
