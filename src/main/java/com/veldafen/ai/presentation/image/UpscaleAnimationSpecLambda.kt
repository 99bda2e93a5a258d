package com.veldafen.ai.presentation.image

import androidx.compose.animation.b_2
import r.l_2
import r.v_2
import s.e_2

// Transition of the upscale content: 220 ms enter, 180 ms exit.
private class UpscaleAnimationSpecLambda : (l_2) -> v_2 {
    override fun invoke(scope: l_2): v_2 {
        // Enter lasts 220 ms and exit 180 ms, so content leaves faster than it arrives.
        val enter = b_2.e(e_2.s(220, 6, null), 2)
        val exit = b_2.f(e_2.s(180, 6, null), 2)
        return v_2(enter, exit)
    }
}
