/*
 * Parses typed text as an Int step count; text that isn't a valid Int is ignored.
 */
package com.veldafen.ai.presentation.image

private class StepsTextLambda(
    private val viewModel: ImageGeneratorViewModel,
) : (String) -> Unit {
    override fun invoke(text: String) {
        val v: Int? = text.toIntOrNull()
        if (v != null) {
            viewModel.setSteps(v)
        }
    }
}
