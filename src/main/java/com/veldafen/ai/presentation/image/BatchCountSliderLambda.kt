/*
 * Passes a slider's Float to setBatchCount, truncating toward zero, so 3.9 becomes 3.
 */
package com.veldafen.ai.presentation.image

private class BatchCountSliderLambda(
    private val viewModel: ImageGeneratorViewModel,
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        viewModel.setBatchCount(value.toInt())
    }
}
