/*
 * Forwards a Boolean toggle to the view model's Karras schedule setting.
 */
package com.veldafen.ai.presentation.image

private class KarrasScheduleLambda(
    private val viewModel: ImageGeneratorViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setKarrasSchedule(enabled)
    }
}
