/*
 * Maps a selection index to a CPU resolution and stores it in the view model.
 */
package com.veldafen.ai.presentation.image

private class CpuResolutionLambda(
    private val viewModel: ImageGeneratorViewModel,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        val maxResolution: Int = 512
        // Index 0 gives 512, 1 gives 384, and any other index, including a negative one, gives
        // 256.
        val resolution: Int = if (index == 0) {
            maxResolution
        } else if (index == 1) {
            384
        } else {
            256
        }
        viewModel.setCpuResolution(resolution)
    }
}
