/*
 * Parses typed text as a Float for the CFG scale; an empty or non-numeric field changes nothing.
 */
package com.veldafen.ai.presentation.image

private class CfgScaleTextLambda(
    private val viewModel: ImageGeneratorViewModel,
) : (String) -> Unit {
    override fun invoke(text: String) {
        val f: Float? = text.toFloatOrNull()
        if (f != null) {
            viewModel.setCfgScale(f)
        }
    }
}
