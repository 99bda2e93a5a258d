/*
 * Parses typed text as a Float denoise strength; text that fails to parse is dropped without
 * updating anything.
 */
package com.veldafen.ai.presentation.image

private class DenoiseStrengthTextLambda(
    private val viewModel: ImageGeneratorViewModel,
) : (String) -> Unit {
    override fun invoke(text: String) {
        var f: Float? = text.toFloatOrNull()
        if (f != null) {
            viewModel.setDenoiseStrength(f)
        }
    }
}
