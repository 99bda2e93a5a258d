/*
 * Runs the view model's clearUpscale action when invoked with no arguments.
 */
package com.veldafen.ai.presentation.image

private class ClearUpscaleLambda(
    private val viewModel: ImageGeneratorViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearUpscale()
    }
}
