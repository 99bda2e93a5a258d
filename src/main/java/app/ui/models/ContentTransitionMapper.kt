/*
 * Maps one input to a value according to a fixed kind. Kinds 0–3 and 6–9 turn a measured size into
 * slide offsets, kinds 4, 5 and 10 build a ContentTransform from an
 * AnimatedContentTransitionScope, and the remaining kinds format a number as a label. Kinds 4 and
 * 10 take their offset functions from the companion instances, so the offset kinds and the
 * transform kinds work as a set. Each input is cast to the type its kind expects, so an argument
 * of the wrong type throws at the cast.
 */
@file:Suppress("UNCHECKED_CAST")

package app.ui.models

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.ui.unit.IntOffset
import kotlin.jvm.internal.Lambda

/** Offset, content-transform and value-label lambdas used by the settings screens. */
class ContentTransitionMapper(arity: Int, private val kind: Int) : Lambda<Any?>(arity), (Any?) -> Any? {

    /**
     * Kinds 0–3 give full-width offsets. Forward content enters at +width and leaves at -width,
     * and backward content does the reverse, so for a width of 1080 forwardEnter yields 1080 and
     * forwardExit yields -1080.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> (p1 as Number).toInt()
        1 -> -((p1 as Number).toInt())
        2 -> -((p1 as Number).toInt())
        3 -> (p1 as Number).toInt()
        4 -> {
            val scope = p1 as AnimatedContentTransitionScope<*>
            // A damping ratio of 1 with stiffness 400 slides without overshoot, and both
            // directions use the same spring.
            val anim = spring<IntOffset>(1.0f, 400.0f)
            val current = scope.initialState as SettingsDestination
            val target = scope.targetState as SettingsDestination
            // Section declaration order decides first, and the models page only breaks a tie. A
            // move from section ordinal 1 to ordinal 2 slides forward whatever the pages are.
            val incomingIsHigher = if (current.section != target.section) {
                current.section.ordinal < target.section.ordinal
            } else {
                current.modelsPage.ordinal < target.modelsPage.ordinal
            }
            // True brings the new content in from the right while the old content leaves to the
            // left. An identical section and page takes the backward pair.
            if (incomingIsHigher) {
                ContentTransform(
                    slideInHorizontally(anim, forwardEnter as (Int) -> Int),
                    slideOutHorizontally(anim, forwardExit as (Int) -> Int)
                )
            } else {
                ContentTransform(
                    slideInHorizontally(anim, backwardEnter as (Int) -> Int),
                    slideOutHorizontally(anim, backwardExit as (Int) -> Int)
                )
            }
        }
        5 -> {
            val scope = p1 as AnimatedContentTransitionScope<*>
            // Here the states are plain numbers. A move from 2 to 5 gives forward = 1, so the new
            // content enters at +width and the old content exits at -width; equal values count as
            // backward.
            val incomingIsHigher = (scope.targetState as Number).toInt() >
                (scope.initialState as Number).toInt()
            val forward = if (incomingIsHigher) 1 else -1
            // The compiled offsets (DeviceSettingsUpdater kinds 4, 5) and slideSpec exist nowhere: a full-width
            // slide in the move's direction, on kind 4's spring.
            val spec = spring<IntOffset>(1.0f, 400.0f)
            val enter = slideInHorizontally(spec) { forward * it } + fadeIn(tween(220))
            val exit = slideOutHorizontally(spec) { -forward * it } + fadeOut(tween(180))
            ContentTransform(enter, exit)
        }
        // Kinds 6–9 give a quarter of the height, and integer division truncates toward zero. A
        // height of 402 yields 100 for kinds 6 and 9 and -100 for kinds 7 and 8.
        6 -> (1 * ((p1 as Number).toInt())) / 4
        7 -> (-1 * ((p1 as Number).toInt())) / 4
        8 -> (-1 * ((p1 as Number).toInt())) / 4
        9 -> (1 * ((p1 as Number).toInt())) / 4
        10 -> {
            val scope = p1 as AnimatedContentTransitionScope<*>
            // An initial state of true brings the new content up from a quarter-height below while
            // the old content moves up and out. False reverses both directions.
            if (scope.initialState as Boolean) {
                ContentTransform(
                    fadeIn(tween(180)) + slideInVertically(initialOffsetY = enterFromBelow as (Int) -> Int),
                    fadeOut(tween(140)) + slideOutVertically(targetOffsetY = exitUpward as (Int) -> Int)
                )
            } else {
                ContentTransform(
                    fadeIn(tween(180)) + slideInVertically(initialOffsetY = enterFromAbove as (Int) -> Int),
                    fadeOut(tween(140)) + slideOutVertically(targetOffsetY = exitDownward as (Int) -> Int)
                )
            }
        }
        // Going through Float and then Int truncates toward zero, so 2.7 becomes "2" and -2.7
        // becomes "-2".
        11 -> ((p1 as Number).toFloat()).toInt().toString()
        // Locale.US keeps a dot as the decimal separator whatever the device locale, so 3.14159
        // becomes "3.1" here and "3.14" under kind 13.
        12 -> String.format(
            java.util.Locale.US,
            "%.1f",
            *java.util.Arrays.copyOf(arrayOf<Any?>((p1 as Number).toFloat()), 1)
        )
        13 -> String.format(
            java.util.Locale.US,
            "%.2f",
            *java.util.Arrays.copyOf(arrayOf<Any?>((p1 as Number).toFloat()), 1)
        )
        // Kind 14 matches kind 11. Kind 15, and any kind outside 0–14, uses the two-decimal
        // format.
        14 -> ((p1 as Number).toFloat()).toInt().toString()
        else -> String.format(
            java.util.Locale.US,
            "%.2f",
            *java.util.Arrays.copyOf(arrayOf<Any?>((p1 as Number).toFloat()), 1)
        )
    }

    /**
     * Each instance has arity 1 and a fixed kind. Kinds 4 and 10 cast and pass these instances, so
     * changing a kind here also changes those transforms.
     */
    companion object {
        @JvmField val forwardEnter = ContentTransitionMapper(1, 0)
        @JvmField val forwardExit = ContentTransitionMapper(1, 1)
        @JvmField val backwardEnter = ContentTransitionMapper(1, 2)
        @JvmField val backwardExit = ContentTransitionMapper(1, 3)
        @JvmField val sectionSlide = ContentTransitionMapper(1, 4)
        @JvmField val valueSlide = ContentTransitionMapper(1, 5)
        @JvmField val enterFromBelow = ContentTransitionMapper(1, 6)
        @JvmField val exitUpward = ContentTransitionMapper(1, 7)
        @JvmField val enterFromAbove = ContentTransitionMapper(1, 8)
        @JvmField val exitDownward = ContentTransitionMapper(1, 9)
        @JvmField val verticalToggleSlide = ContentTransitionMapper(1, 10)
        @JvmField val integerLabel = ContentTransitionMapper(1, 11)
        @JvmField val oneDecimalLabel = ContentTransitionMapper(1, 12)
        @JvmField val twoDecimalLabel = ContentTransitionMapper(1, 13)
        @JvmField val wholeNumberLabel = ContentTransitionMapper(1, 14)
        @JvmField val hundredthsLabel = ContentTransitionMapper(1, 15)
    }
}
