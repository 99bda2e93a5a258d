/*
 * Converts the selected method name through DiffusionSampleMethod.fromName and passes the result
 * to the view model's sample method setter.
 */
package com.veldafen.ai.presentation.image

import com.veldafen.ai.domain.model.DiffusionSampleMethod

private class SampleMethodLambda(
    private val viewModel: ImageGeneratorViewModel,
) : (String) -> Unit {
    override fun invoke(selectedVal: String) {
        viewModel.setSampleMethod(DiffusionSampleMethod.Companion.fromName(selectedVal));
    }
}
