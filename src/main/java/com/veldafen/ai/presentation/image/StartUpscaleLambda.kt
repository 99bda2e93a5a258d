/*
 * Starts an upscale through the view model when invoked without arguments.
 */
package com.veldafen.ai.presentation.image

internal class StartUpscaleLambda(
    private val viewModel: ImageGeneratorViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.startUpscale()
    }
}
