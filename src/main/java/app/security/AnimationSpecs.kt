/*
 * Groups three animation-building callbacks into one function class, chosen by the handler number
 * given to the constructor and exposed as three shared instances. Handler 1 ignores its argument
 * and returns a 200 ms fade content transform. Every other handler fills the keyframes builder
 * passed in with the same horizontal shake and returns Unit.
 */
package app.security

import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.KeyframesSpec
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut

class AnimationSpecs(private val handler: Int) : Function1<Any?, Any> {
    companion object {
        @JvmField
        val SHAKE_ANIMATION = AnimationSpecs(0)

        @JvmField
        val CONTENT_TRANSITION = AnimationSpecs(1)

        @JvmField
        val SHAKE_ANIMATION_ALT = AnimationSpecs(2)
    }

    /**
     * For every handler except 1, obj must be a KeyframesSpecConfig<Float>, or the cast throws.
     */
    override fun invoke(obj: Any?): Any {
        // The else branch catches every value except 0 and 1, so a handler number outside 0 to 2
        // behaves like SHAKE_ANIMATION_ALT.
        when (handler) {
            0 -> {
                // Shake: swings of shrinking size over 400 ms, back to rest
                @Suppress("UNCHECKED_CAST")
                val builder = obj as KeyframesSpec.KeyframesSpecConfig<Float>
                // Keyframes fall every 50 ms from 0 to 400 ms. They alternate in sign and drop by
                // 5 in size each pair (20, 15, 10, 5), so the value starts and ends at 0.
                builder.durationMillis = 400
                val zero = 0.0f
                with(builder) { zero at 0 }
                with(builder) { -20.0f at 50 }
                with(builder) { 20.0f at 100 }
                with(builder) { -15.0f at 150 }
                with(builder) { 15.0f at 200 }
                with(builder) { -10.0f at 250 }
                with(builder) { 10.0f at 300 }
                with(builder) { -5.0f at 350 }
                with(builder) { zero at 400 }
                return Unit
            }
            1 -> {
                // Enter and exit both use a 200 ms tween, so the outgoing and incoming content
                // take the same time to fade.
                val enterTransition: EnterTransition = fadeIn(tween(200))
                val exitTransition: ExitTransition = fadeOut(tween(200))
                return ContentTransform(enterTransition, exitTransition)
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val builder = obj as KeyframesSpec.KeyframesSpecConfig<Float>
                builder.durationMillis = 400
                val zero = 0.0f
                with(builder) { zero at 0 }
                with(builder) { -20.0f at 50 }
                with(builder) { 20.0f at 100 }
                with(builder) { -15.0f at 150 }
                with(builder) { 15.0f at 200 }
                with(builder) { -10.0f at 250 }
                with(builder) { 10.0f at 300 }
                with(builder) { -5.0f at 350 }
                with(builder) { zero at 400 }
                return Unit
            }
        }
    }
}
