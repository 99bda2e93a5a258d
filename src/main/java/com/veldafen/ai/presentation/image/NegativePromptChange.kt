package com.veldafen.ai.presentation.image

/** Transmet le prompt négatif saisi au ViewModel. */
private class NegativePromptChange(
    private val viewModel: ImageGeneratorViewModel,
) : (String) -> Unit {
    /**
     * Every change forwards the full text unchanged, including an empty string.
     */
    override fun invoke(it: String) {
        viewModel.setNegativePrompt(it)
    }
}
