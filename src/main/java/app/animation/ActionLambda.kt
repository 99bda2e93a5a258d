/*
 * Turns one untyped argument into an effect picked by kind, with target and p1 cast separately in
 * each branch, so a mismatched pair throws ClassCastException. scale changes role per branch: a
 * cap on the stepped size, a multiplier on both dimensions, the value sent with each frame, or the
 * progress value.
 */
package app.animation

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.animation.core.Transition
import kotlin.math.pow
import kotlin.math.round

/**
 * The action depends on kind. For 0, target is a one-argument function. For 1, it is
 * MutableState<Size>. For 2, it is a Transition (compose animation-core's animateTo frame). For anything else, it is a float range.
 */
@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
class ActionLambda(
    val scale: Float,
    val target: Any,
    val kind: Int,
) : (Any?) -> Unit {
    /**
     * Shortcut for the frame-driving case, which fixes kind at 2.
     */
    constructor(target: Transition<*>, scale: Float) : this(scale = scale, target = target, kind = 2)

    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                // Maps a 0..1 position onto 2^9..2^17 in three segments, then snaps to a step per range
                val ratio = (p1 as Number).toFloat().coerceIn(0f, 1f)
                // Example: ratio 0.5 falls in the middle segment with segment 0.5, which gives
                // 2^13.5, about 11585.
                val rawSize = when {
                    ratio <= 0.33333334f -> {
                        val segment = (ratio / 0.33333334f).coerceIn(0f, 1f)
                        2.0.pow(segment * 3.0 + 9.0).toFloat()
                    }
                    ratio <= 0.6666667f -> {
                        val segment = ((ratio - 0.33333334f) / 0.33333334f).coerceIn(0f, 1f)
                        2.0.pow(segment * 3.0 + 12.0).toFloat()
                    }
                    else -> {
                        val segment = ((ratio - 0.6666667f) / 0.33333334f).coerceIn(0f, 1f)
                        2.0.pow(segment * 2.0 + 15.0).toFloat()
                    }
                }
                // Continuing the example, 11585 is at most 16384, so round(11.31) times 1024 gives
                // 11264. Ratio 0 lands exactly on 512 and ratio 1 on 131072.
                val stepped = when {
                    rawSize <= 4096f -> (round(rawSize / 256f) * 256f).coerceIn(512f, 4096f)
                    rawSize <= 16384f -> (round(rawSize / 1024f) * 1024f).coerceIn(4096f, 16384f)
                    rawSize <= 32768f -> (round(rawSize / 2048f) * 2048f).coerceIn(16384f, 32768f)
                    else -> (round(rawSize / 8192f) * 8192f).coerceIn(32768f, 131072f)
                }
                // scale caps the result, so a scale below 512 yields a value smaller than every
                // step.
                val clamped = if (stepped > this.scale) this.scale else stepped
                (this.target as Function1<Any?, Any?>).invoke(clamped)
            }
            1 -> {
                val packedSize = p1 as Size
                val width = packedSize.width * this.scale
                val height = packedSize.height * this.scale
                val state = this.target as MutableState<Size>
                // Writes only when a scaled dimension differs, so an unchanged size leaves the
                // state untouched.
                if (state.value.width != width || state.value.height != height) {
                    state.value = Size(width, height)
                }
            }
            2 -> {
                val frameTime = (p1 as Number).toLong()
                val transition = this.target as Transition<*>
                // While the transition is being seeked, frame times are ignored.
                if (!transition.isSeeking) {
                    transition.onFrame(frameTime, this.scale)
                }
            }
            else -> {
                // coerceIn keeps the progress value inside range and throws
                // IllegalArgumentException if the range is empty.
                val range = this.target as ClosedFloatingPointRange<Float>
                (p1 as SemanticsPropertyReceiver).progressBarRangeInfo =
                    ProgressBarRangeInfo(this.scale.coerceIn(range), range)
            }
        }
    }
}
