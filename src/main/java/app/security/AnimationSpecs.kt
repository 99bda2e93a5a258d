package app.security

import anim.KeyframesBuilder
import anim.SpecUtils
import androidx.compose.animation.b_2
import transition.ContentTransform
import transition.EnterTransition
import transition.ExitTransition

/**
 * handler chooses the spec. Handlers 0 and 2 fill a KeyframesBuilder with the same shake, and 1
 * builds a content transform. Any value other than 0 or 1 behaves like 2.
 */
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
     * For every handler except 1, obj must be a KeyframesBuilder, or the cast throws.
     */
    override fun invoke(obj: Any?): Any {
        when (handler) {
            0 -> {
                // Shake: swings of shrinking size over 400 ms, back to rest
                val builder = obj as KeyframesBuilder
                builder.durationMillis = 400
                val zero = 0.0f
                // Keyframes fall 50 ms apart with alternating sign at 20, 15, 10 and 5, and the
                // last one returns to the start value at 400 ms.
                builder.at(zero, 0)
                builder.at(-20.0f, 50)
                builder.at(20.0f, 100)
                builder.at(-15.0f, 150)
                builder.at(15.0f, 200)
                builder.at(-10.0f, 250)
                builder.at(10.0f, 300)
                builder.at(-5.0f, 350)
                builder.at(zero, 400)
                // The keyframe handlers only mutate the builder. Only handler 1 returns a real
                // value.
                return Unit
            }
            1 -> {
                // Enter and exit are built with the same 200 ms tween and the same arguments.
                val enterTransition: EnterTransition = b_2.e(SpecUtils.tweenSpec(200, 6, null), 2)
                val exitTransition: ExitTransition = b_2.f(SpecUtils.tweenSpec(200, 6, null), 2)
                return ContentTransform(enterTransition, exitTransition)
            }
            else -> {
                val builder = obj as KeyframesBuilder
                builder.durationMillis = 400
                val zero = 0.0f
                builder.at(zero, 0)
                builder.at(-20.0f, 50)
                builder.at(20.0f, 100)
                builder.at(-15.0f, 150)
                builder.at(15.0f, 200)
                builder.at(-10.0f, 250)
                builder.at(10.0f, 300)
                builder.at(-5.0f, 350)
                builder.at(zero, 400)
                return Unit
            }
        }
    }
}
