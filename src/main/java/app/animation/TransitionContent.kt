/*
 * Builds composable lambdas for a dialog and for a text field. dialogTransitionContent returns
 * content for an AnimatedVisibility scope: a full-screen scrim behind a centered card that hosts
 * the caller's column content. The card scales and fades in and out with the visibility
 * transition. placeholderDecoration returns a decoration that shows a one-line placeholder under
 * the inner field while the value is empty.
 */
package app.animation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppMotion
import app.theme.AppUiColors

/**
 * The returned lambda needs an AnimatedVisibilityScope, because animateEnterExit is only available
 * there. Only the card gets its own enter and exit animation. The scrim and card colors switch on
 * colors.isDark, and the interaction source is remembered across recompositions.
 */
fun dialogTransitionContent(
    colors: AppUiColors,
    dismissible: Boolean,
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
): @Composable AnimatedVisibilityScope.() -> Unit = {
    val interaction = remember { MutableInteractionSource() }
    val scrimColor = if (colors.isDark) Color(0xCC000000) else Color(0x66000000)
    val containerColor = Color(if (colors.isDark) 0xF21C1C1E else 0xF8FFFFFF)
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        // Scrim; a click on it dismisses only when dismissible is set.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(scrimColor, RectangleShape)
                .clickable(
                    interactionSource = interaction,
                    indication = null,
                    onClick = ConditionalAction(dismissible, onDismiss, 0),
                ),
        )
        // Enter scales up from 0.9 with a 220 ms fade, and exit shrinks to 0.92 and fades over 180
        // ms. The outer 24 dp padding comes before the 360 dp width, clip and background, so that
        // margin stays transparent. The inner 22 by 26 dp padding comes last, inside the border.
        Column(
            modifier = Modifier
                .animateEnterExit(
                    enter = scaleIn(AppMotion.dialogScaleSpec(), initialScale = 0.9f) +
                        fadeIn(tween(220, easing = AppMotion.standardEasing)),
                    exit = scaleOut(tween(180, easing = AppMotion.standardEasing), targetScale = 0.92f) +
                        fadeOut(tween(180, easing = AppMotion.standardEasing)),
                )
                .padding(horizontal = 24.dp)
                .width(360.dp)
                .clip(RoundedCornerShape(28.dp))
                .background(containerColor)
                .border(1.dp, colors.border, RoundedCornerShape(28.dp))
                // Consumes taps so they don't reach the scrim behind the dialog.
                .pointerInput(Unit) { detectTapGestures { } }
                .padding(horizontal = 22.dp, vertical = 26.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // content runs in the Column's scope, so its children stack with 16 dp gaps.
            content()
        }
    }
}

/**
 * The returned lambda takes the inner text field as its only argument. value must be the field's
 * current text, so the placeholder hides as soon as anything is typed.
 */
fun placeholderDecoration(
    alignStart: Boolean,
    value: String,
    colors: AppUiColors,
    placeholder: String,
): @Composable (innerTextField: @Composable () -> Unit) -> Unit = { innerTextField ->
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = if (alignStart) Alignment.CenterStart else Alignment.CenterEnd,
    ) {
        // The placeholder is drawn first, so the field sits on top. alignStart sets both the Box
        // content alignment and the placeholder's textAlign.
        if (value.isEmpty()) {
            // fillMaxWidth gives textAlign room to place the hint at either edge. maxLines 1 keeps
            // a long placeholder from making the Box taller.
            Text(
                text = placeholder,
                modifier = Modifier.fillMaxWidth(),
                color = colors.textTertiary,
                fontSize = 13.5.sp,
                textAlign = if (alignStart) TextAlign.Start else TextAlign.End,
                lineHeight = 18.sp,
                maxLines = 1,
            )
        }
        // Always called, even while the placeholder shows, so the editable field is present in
        // every state.
        innerTextField()
    }
}
