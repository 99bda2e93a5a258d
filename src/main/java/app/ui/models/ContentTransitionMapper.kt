package app.ui.models

import androidx.compose.animation.b_2
import app.ui.animation.slideSpec
import com.veldafen.ai.DeviceSettingsUpdater
import kotlin.jvm.internal.Lambda

/** Offset, content-transform and value-label lambdas used by the settings screens. */
class ContentTransitionMapper(arity: Int, private val kind: Int) : Lambda<Any?>(arity), (Any?) -> Any? {

    /**
     * Each kind casts p1 to its own type. A caller passing another type gets a ClassCastException.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        // Kinds 0 to 3 return full-size offsets. 0 and 3 keep the sign, 1 and 2 negate it.
        0 -> (p1 as Number).toInt()
        1 -> -((p1 as Number).toInt())
        2 -> -((p1 as Number).toInt())
        3 -> (p1 as Number).toInt()
        4 -> {
            val transition = p1 as r.l_2
            val anim = s.e_2.r(1.0f, 400.0f, null, 4)
            val scope = transition as r.o_2
            val current = scope.c() as SettingsDestination
            val target = scope.b() as SettingsDestination
            // Section ordinals decide the direction. Page ordinals only break a tie within the
            // same section.
            val incomingIsHigher = if (current.section != target.section) {
                current.section.ordinal > target.section.ordinal
            } else {
                current.modelsPage.ordinal > target.modelsPage.ordinal
            }
            if (incomingIsHigher) {
                r.v_2(
                    b_2.l(forwardEnter, anim),
                    b_2.n(forwardExit, anim)
                )
            } else {
                r.v_2(
                    b_2.l(backwardEnter, anim),
                    b_2.n(backwardExit, anim)
                )
            }
        }
        5 -> {
            val transition = p1 as r.l_2
            val scope = transition as r.o_2
            val incomingIsHigher = (scope.c() as Number).toInt() >
                (scope.b() as Number).toInt()
            // Equal values count as -1, the same as a decreasing move.
            val forward = if (incomingIsHigher) 1 else -1
            val spec = slideSpec()
            val spl = b_2.l(DeviceSettingsUpdater(forward, 4), spec)
                .a(b_2.e(s.e_2.s<Float>(220, 6, null), 2))
            val sp = b_2.n(DeviceSettingsUpdater(forward, 5), slideSpec())
                .a(b_2.f(s.e_2.s<Float>(180, 6, null), 2))
            r.v_2(spl, sp)
        }
        // Kinds 6 to 9 give a quarter offset. Integer division truncates toward zero, so 10 gives
        // 2 and kind 7 gives -2.
        6 -> (1 * ((p1 as Number).toInt())) / 4
        7 -> (-1 * ((p1 as Number).toInt())) / 4
        8 -> (-1 * ((p1 as Number).toInt())) / 4
        9 -> (1 * ((p1 as Number).toInt())) / 4
        10 -> {
            val expanded = p1 as r.l_2
            if ((expanded as r.o_2).c() as Boolean) {
                r.v_2(
                    b_2.e(s.e_2.s<Float>(180, 6, null), 2)
                        .a(b_2.m(fadeInLarge)),
                    b_2.f(s.e_2.s<Float>(140, 6, null), 2)
                        .a(b_2.o(fadeInSmall))
                )
            } else {
                r.v_2(
                    b_2.e(s.e_2.s<Float>(180, 6, null), 2)
                        .a(b_2.m(fadeOutLarge)),
                    b_2.f(s.e_2.s<Float>(140, 6, null), 2)
                        .a(b_2.o(fadeOutSmall))
                )
            }
        }
        // Kinds 11 and 14 truncate toward zero, so 2.9 becomes "2" and -2.9 becomes "-2".
        11 -> ((p1 as Number).toFloat()).toInt().toString()
        // Locale.US keeps a dot separator on any device locale, so 3.14159 becomes "3.1".
        12 -> String.format(
            java.util.Locale.US,
            "%.1f",
            *java.util.Arrays.copyOf(arrayOf<Any?>((p1 as Number).toFloat()), 1)
        )
        // Two decimals, so 0.5 becomes "0.50".
        13 -> String.format(
            java.util.Locale.US,
            "%.2f",
            *java.util.Arrays.copyOf(arrayOf<Any?>((p1 as Number).toFloat()), 1)
        )
        14 -> ((p1 as Number).toFloat()).toInt().toString()
        else -> String.format(
            java.util.Locale.US,
            "%.2f",
            *java.util.Arrays.copyOf(arrayOf<Any?>((p1 as Number).toFloat()), 1)
        )
    }

    /**
     * Kind 15 falls to the else branch and formats like kind 13.
     */
    companion object {
        @JvmField val forwardEnter = ContentTransitionMapper(1, 0)
        @JvmField val forwardExit = ContentTransitionMapper(1, 1)
        @JvmField val backwardEnter = ContentTransitionMapper(1, 2)
        @JvmField val backwardExit = ContentTransitionMapper(1, 3)
        @JvmField val scaleIn = ContentTransitionMapper(1, 4)
        @JvmField val scaleOut = ContentTransitionMapper(1, 5)
        @JvmField val fadeInLarge = ContentTransitionMapper(1, 6)
        @JvmField val fadeInSmall = ContentTransitionMapper(1, 7)
        @JvmField val fadeOutLarge = ContentTransitionMapper(1, 8)
        @JvmField val fadeOutSmall = ContentTransitionMapper(1, 9)
        @JvmField val scaleLarge = ContentTransitionMapper(1, 10)
        @JvmField val offsetTop = ContentTransitionMapper(1, 11)
        @JvmField val offsetBottom = ContentTransitionMapper(1, 12)
        @JvmField val ratioHalf = ContentTransitionMapper(1, 13)
        @JvmField val ratioFull = ContentTransitionMapper(1, 14)
        @JvmField val ratioQuarter = ContentTransitionMapper(1, 15)
    }
}
