/*
 * Triggers the view model's export of the upscaled image when invoked.
 */
package com.veldafen.ai.presentation.image

internal class ExportUpscaledLambda(
    private val viewModel: ImageGeneratorViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.exportUpscaledImage();
    }
}
