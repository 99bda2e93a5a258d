/*
 * Maps a Boolean to one of two fixed floats, returning whenTrue for true and whenFalse for false.
 */
package app.compose.state

import kotlin.jvm.internal.Lambda

class FloatSelector(
    @JvmField val whenTrue: Float,
    @JvmField val whenFalse: Float
) : Lambda<Float>(1), Function1<Boolean, Float> {
    override fun invoke(enabled: Boolean): Float {
        return if (!enabled) whenFalse else whenTrue
    }
}
