/*
 * Per-frame callback for an animation that moves a SliderState toward index. It clamps the
 * animated value to startValue, forwards the increment through decay, and calls a() on the scope
 * when the increment isn't fully used or the value passes threshold. The Ref fields are shared
 * with the caller across frames. anchor keeps the total forwarded so far, velocityHolder is
 * cleared when the frame ends early, counter gates the 100-item jumps, and errorHolder supplies
 * the value put into SliderException.
 */
package app.lambdas

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

class SliderDragAction(
    @JvmField val owner: SliderState,
    @JvmField val index: Int,
    @JvmField val startValue: Float,
    @JvmField val anchor: Ref.FloatRef,
    @JvmField val decay: u.a1_2,
    @JvmField val velocityHolder: Ref.BooleanRef,
    @JvmField val reversed: Boolean,
    @JvmField val threshold: Float,
    @JvmField val counter: Ref.IntRef,
    @JvmField val errorHolder: Ref.ObjectRef<*>
) : Lambda<Unit>(1), Function1<Any?, Unit> {

    override fun invoke(scope: Any?) {
        val animationScope = scope as s.j_2<*, *>
        if (!SliderUtils.isAtTarget(owner, index)) {
            // A zero startValue takes the second branch, so -3 becomes 0 while 5 stays 5.
            val current = if (startValue > 0f) {
                val curr = (animationScope.e.value as Number).toFloat()
                if (curr > startValue) startValue else curr
            } else {
                val curr = (animationScope.e.value as Number).toFloat()
                if (curr < startValue) startValue else curr
            }
            val delta = current - anchor.element
            val consumed = decay.a(delta)
            if (!SliderUtils.isAtTarget(owner, index) && !SliderOvershoot.isOverThreshold(reversed, owner, index)) {
                // A partial use by decay returns at once without advancing anchor or checking the
                // overshoot and target.
                if (delta != consumed) {
                    animationScope.a()
                    velocityHolder.element = false
                    return
                }
                anchor.element += delta
                val limit = threshold
                if (reversed) {
                    if ((animationScope.e.value as Number).toFloat() > limit) animationScope.a()
                } else {
                    if ((animationScope.e.value as Number).toFloat() < -limit) animationScope.a()
                }
                // Far from the target: jump closer before continuing the animation.
                if (reversed) {
                    // This happens only once counter has reached 2 and the gap exceeds 100 items:
                    // with index 250 and firstIndex 100, it snaps to 150.
                    if (counter.element >= 2 && index - owner.firstIndex() > 100) {
                        owner.snapTo(index - 100)
                    }
                } else {
                    if (counter.element >= 2 && owner.lastIndex() - index > 100) {
                        owner.snapTo(index + 100)
                    }
                }
            }
        }
        // Overshooting snaps exactly to index. Reaching the target, also when that was true on
        // entry, throws SliderException with the remaining distance and the errorHolder value.
        if (SliderOvershoot.isOverThreshold(reversed, owner, index)) {
            owner.snapTo(index)
            velocityHolder.element = false
            animationScope.a()
        } else {
            if (SliderUtils.isAtTarget(owner, index)) {
                val distance = owner.distanceTo(index)
                throw SliderException(distance, errorHolder.element as s.l_2<*, *>)
            }
        }
    }
}
