/*
 * Adapts one-argument callbacks to ChatViewModel's image-generation setters. The setter code fixed
 * at construction picks the target, and the argument is cast to that setter's type.
 */
package app.chat.ui

import com.veldafen.ai.domain.model.DiffusionSampleMethod
import com.veldafen.ai.domain.model.ImageAspectRatio
import com.veldafen.ai.presentation.chat.ChatViewModel

/**
 * Forwards its argument to one of ChatViewModel's image setters, chosen by [setter].
 */
class ViewModelFunctionAdapter(private val vm: ChatViewModel, private val setter: Int) : Function1<Any, Unit> {
    override fun invoke(p1: Any) {
        // A code outside 0 to 11 matches no branch and does nothing.
        when (setter) {
            0 -> vm.setImageAspectRatio(p1 as ImageAspectRatio)
            1 -> vm.setImageNegativePrompt(p1 as String)
            2 -> vm.setImageSampleMethod(p1 as DiffusionSampleMethod)
            3 -> vm.setImageKarrasSchedule(p1 as Boolean)
            // Numeric settings accept any Number and convert it, so 7.9 passed with code 4 becomes
            // 7 steps.
            4 -> vm.setImageSteps((p1 as Number).toInt())
            5 -> vm.setImageCfgScale((p1 as Number).toFloat())
            6 -> vm.setImageDenoiseStrength((p1 as Number).toFloat())
            7 -> vm.setImageSeed((p1 as Number).toLong())
            8 -> vm.setImageUseOpenCL(p1 as Boolean)
            9 -> vm.setImageCpuResolution((p1 as Number).toInt())
            10 -> vm.setImageUpscalerId(p1 as String)
            11 -> vm.setImageAutoUpscale(p1 as Boolean)
        }
    }

}
