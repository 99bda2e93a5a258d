/*
 * Builds an AnimatedContent transition for the upscale content in which the new content fades in
 * while the old content fades out at the same time.
 */
package com.veldafen.ai.presentation.image

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut

// Transition of the upscale content: 220 ms enter, 180 ms exit.
private class UpscaleAnimationSpecLambda : (AnimatedContentTransitionScope<*>) -> ContentTransform {
    override fun invoke(scope: AnimatedContentTransitionScope<*>): ContentTransform {
        val enter = fadeIn(tween(220))
        val exit = fadeOut(tween(180))
        // Because the exit is shorter, the old content is gone 40 ms before the new content is
        // fully opaque.
        return ContentTransform(enter, exit)
    }
}
