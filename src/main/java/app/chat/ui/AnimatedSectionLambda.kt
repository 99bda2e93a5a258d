/*
 * Returns lambdas that callers run later as composable content, a modifier or a color: a section
 * header with an accent drawn behind it, a scrollable modifier, a slider thumb and an
 * interaction-dependent color. Each function only captures its parameters. The remembered values
 * inside each lambda are created when the caller invokes it during composition.
 */
package app.chat.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.rememberScrollableState
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

// Content of an animated section header: the title, or a placeholder when there is none.
internal fun sectionHeaderContent(
    colors: AppUiColors,
    title: String?,
    showPlaceholder: Boolean,
): @Composable AnimatedVisibilityScope.() -> Unit = {
    Box(
        Modifier
            .fillMaxWidth()
            .padding(top = 2.dp, bottom = 4.dp)
            .drawBehind(remember<DrawScope.() -> Unit>(colors) { { drawSectionAccent(colors) } })
            .padding(start = 12.dp)
    ) {
        // A null or whitespace-only title counts as missing and falls through to the placeholder
        // branch. When showPlaceholder is also false, the box keeps only its padding and the
        // accent drawn behind it.
        if (!title.isNullOrBlank()) {
            SectionTitle(title, colors.sectionTitleColor, null)
        } else if (showPlaceholder) {
            // The placeholder gets 4 dp of extra vertical padding that the title does not.
            Box(Modifier.padding(vertical = 4.dp)) {
                SectionEmptyState(null)
            }
        }
    }
}

// Scroll modifier driven by the given scroller position.
internal fun scrollableFieldModifier(
    position: f0.o1_2,
    enabled: Boolean,
    interactionSource: MutableInteractionSource,
): @Composable Modifier.() -> Modifier = {
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val reverseDirection = position.e.value == Orientation.Vertical || !isRtl
    val consumeDelta = remember(position) { { delta: Float -> consumeScrollDelta(position, delta) } }
    val scrollableState = rememberScrollableState(consumeDelta)
    val wrappedState = remember(scrollableState, position) { f0.l1_2(scrollableState, position) }
    Modifier.scrollable(
        state = wrappedState,
        orientation = position.e.value,
        overscrollEffect = null,
        enabled = enabled && position.b.floatValue != 0f,
        reverseDirection = reverseDirection,
        flingBehavior = null,
        interactionSource = interactionSource
    )
}

/**
 * Wraps SliderDefaults.Thumb so that the SliderState passed in is ignored and the thumb is styled
 * only by the captured interaction source, colors and enabled flag.
 */
internal fun sliderThumb(
    interactionSource: MutableInteractionSource,
    colors: SliderColors,
    enabled: Boolean,
): @Composable (SliderState) -> Unit = {
    SliderDefaults.Thumb(
        interactionSource = interactionSource,
        colors = colors,
        enabled = enabled
    )
}

// Picks the disabled, active or default color depending on state and interactions.
internal fun interactionColor(
    colors: k0.l2_2,
    interactionSource: MutableInteractionSource,
    enabled: Boolean,
): @Composable k0.v_2.() -> Color = {
    val active = n2.f0_2.s(interactionSource)
    val color = if (!enabled) colors.z else if (active.value) colors.x else colors.y
    val colorState = rememberUpdatedState(color)
    colorState.value
}
