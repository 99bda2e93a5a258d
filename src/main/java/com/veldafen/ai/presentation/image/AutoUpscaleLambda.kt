/*
 * Forwards a Boolean toggle value straight to the view model's auto-upscale setting.
 */
package com.veldafen.ai.presentation.image

private class AutoUpscaleLambda(
    private val viewModel: ImageGeneratorViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setAutoUpscale(enabled)
    }
}
