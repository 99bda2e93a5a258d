/*
 * Parses typed text as a Long seed; empty or unparsable text sets -1 instead.
 */
package com.veldafen.ai.presentation.image

private class SeedTextLambda(
    private val viewModel: ImageGeneratorViewModel,
) : (String) -> Unit {
    override fun invoke(text: String) {
        val l: Long? = text.toLongOrNull()
        viewModel.setSeed(l ?: -1L)
    }
}
