/*
 * Parses typed text into a batch count for the view model.
 */
package com.veldafen.ai.presentation.image

private class BatchCountTextLambda(
    private val viewModel: ImageGeneratorViewModel,
) : (String) -> Unit {
    override fun invoke(text: String) {
        val v: Int? = text.toIntOrNull()
        // Empty or non-numeric text leaves the current count unchanged.
        if (v != null) {
            viewModel.setBatchCount(v)
        }
    }
}
