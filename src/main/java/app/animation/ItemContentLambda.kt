/*
 * Draws a bottom sheet inside an AnimatedVisibilityScope: a full-screen scrim behind a sheet
 * column that slides in from below and slides out faster. The sheet shows a drag handle, the title
 * and subtitle, then two pill buttons. The action button runs onSelected and then onClick, and the
 * caption button runs only onClick. The expanded flag chooses stacked full-width buttons with the
 * action first, or a row of equal halves with the caption first. Every value comes from the
 * constructor, so the only state kept across recompositions is the remembered interaction sources.
 */
package app.animation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppUiColors
import app.theme.AppMotion
import app.ui.components.pressScale

/**
 * Content of an animated bottom sheet: a scrim, a title and subtitle, and two action buttons
 * laid out either stacked or side by side.
 */
class ItemContentLambda(
    private val colors: AppUiColors,
    private val enabled: Boolean,
    private val onClick: () -> Unit,
    private val title: String,
    private val subtitle: String,
    private val expanded: Boolean,
    private val selected: Boolean,
    private val onSelected: () -> Unit,
    private val actionLabel: String,
    private val caption: String,
) : @Composable (AnimatedVisibilityScope) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        // The scrim and the sheet are siblings in this full-size Box, and the Column is declared
        // second so it draws over the scrim.
        Box(Modifier.fillMaxSize()) {
            // Scrim: a tap outside the sheet runs onClick
            val scrimInteractionSource = remember { MutableInteractionSource() }
            // Setting indication to null removes any press feedback from the scrim. The enabled
            // flag only gates this scrim tap: when it is false, tapping outside runs nothing,
            // while both sheet buttons below stay clickable regardless.
            Box(
                Modifier
                    .fillMaxSize()
                    .background(colors.scrim)
                    .clickable(
                        interactionSource = scrimInteractionSource,
                        indication = null,
                        enabled = enabled,
                        onClick = onClick,
                    )
            )

            // The modifier order matters. animateEnterExit comes first so the shadow, clip and
            // background move with the slide. navigationBarsPadding comes after background, so the
            // surface colour extends under the navigation bar while the content sits above it.
            Column(
                modifier = with(scope) {
                    // with(scope) is required because animateEnterExit is only available as an
                    // extension inside AnimatedVisibilityScope. The `{ it }` lambdas use the
                    // sheet's full height as the slide distance, so it starts and ends exactly one
                    // sheet height below its resting place. Exit uses a fixed 180 ms
                    // FastOutLinearIn tween, while enter uses the shared AppMotion spec.
                    Modifier
                        .fillMaxWidth()
                        .animateEnterExit(
                            enter = slideInVertically(animationSpec = AppMotion.spec()) { it },
                            exit = slideOutVertically(
                                animationSpec = tween(durationMillis = 180, easing = FastOutLinearInEasing),
                            ) { it },
                        )
                }
                    .shadow(16.dp, RoundedCornerShape(topStart = 26.dp, topEnd = 26.dp))
                    .clip(RoundedCornerShape(topStart = 26.dp, topEnd = 26.dp))
                    .background(colors.surfaceSolid)
                    // Consumes taps so they don't reach the scrim
                    .pointerInput(Unit) { detectTapGestures { } }
                    .navigationBarsPadding()
                    .padding(horizontal = 20.dp, vertical = 14.dp),
            ) {
                // Drag handle
                Box(
                    Modifier
                        .align(Alignment.CenterHorizontally)
                        .width(36.dp)
                        .height(4.dp)
                        .clip(RoundedCornerShape(999.dp))
                        .background(colors.borderStrong)
                )

                // Vertical rhythm below the handle: 18 dp to the title, 6 dp to the subtitle, then
                // 24 dp before the buttons.
                Spacer(modifier = Modifier.height(18.dp))
                // The slightly negative letter spacing tightens the ExtraBold title. The
                // subtitle's 22 sp line height gives 15 sp text more room when it wraps.
                Text(
                    text = title,
                    color = colors.textPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold,
                    letterSpacing = (-0.01).sp,
                )
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    text = subtitle,
                    color = colors.textSecondary,
                    fontSize = 15.sp,
                    lineHeight = 22.sp,
                )

                Spacer(modifier = Modifier.height(24.dp))
                // Both branches build the same two buttons and differ only in order and sizing.
                // The stacked form uses a 0.98 press scale and 16 dp padding. The row form uses
                // 0.96 and 8 dp padding, because each button has only half the width.
                if (expanded) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // One remembered interaction source is shared by pressScale and clickable.
                        // This lets the scale react to the same presses that fire the click.
                        val actionInteractionSource = remember { MutableInteractionSource() }
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(48.dp)
                                .pressScale(0.98f, actionInteractionSource)
                                .clip(RoundedCornerShape(999.dp))
                                .background(if (selected) colors.danger else colors.accent)
                                .clickable(
                                    interactionSource = actionInteractionSource,
                                    indication = null,
                                    role = Role.Button,
                                    onClick = remember(onSelected, onClick) {
                                        {
                                            // onSelected always runs before onClick, so whatever
                                            // it changes is already applied when onClick runs.
                                            // Keying remember on both lambdas rebuilds the wrapper
                                            // only when either one changes.
                                            onSelected()
                                            onClick()
                                        }
                                    },
                                )
                                .padding(horizontal = 16.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            // When selected is true, the background turns to colors.danger and the
                            // label turns white. Otherwise the accent pair is used. One line with
                            // ellipsis keeps long labels inside the fixed 48 dp height.
                            Text(
                                text = actionLabel,
                                color = if (selected) Color.White else colors.onAccent,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                        }

                        // The caption button is the neutral choice. It only runs onClick, so it
                        // closes the flow without calling onSelected.
                        val captionInteractionSource = remember { MutableInteractionSource() }
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(48.dp)
                                .pressScale(0.98f, captionInteractionSource)
                                .clip(RoundedCornerShape(999.dp))
                                .background(colors.button)
                                .clickable(
                                    interactionSource = captionInteractionSource,
                                    indication = null,
                                    role = Role.Button,
                                    onClick = onClick,
                                )
                                .padding(horizontal = 16.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                text = caption,
                                color = colors.textSecondary,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.SemiBold,
                                textAlign = TextAlign.Center,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                        }
                    }
                } else {
                    // weight(1f) on both children splits the width left after the 10 dp gap. For
                    // example, a 340 dp row gives two 165 dp buttons.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Here the caption button comes first, on the leading side. This is the
                        // reverse of the stacked order.
                        val captionInteractionSource = remember { MutableInteractionSource() }
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(48.dp)
                                .pressScale(0.96f, captionInteractionSource)
                                .clip(RoundedCornerShape(999.dp))
                                .background(colors.button)
                                .clickable(
                                    interactionSource = captionInteractionSource,
                                    indication = null,
                                    role = Role.Button,
                                    onClick = onClick,
                                )
                                .padding(horizontal = 8.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                text = caption,
                                color = colors.textSecondary,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.SemiBold,
                                textAlign = TextAlign.Center,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                        }

                        // This is the same action button as in the stacked branch, with a tighter
                        // press scale and padding to suit its half-width slot.
                        val actionInteractionSource = remember { MutableInteractionSource() }
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(48.dp)
                                .pressScale(0.96f, actionInteractionSource)
                                .clip(RoundedCornerShape(999.dp))
                                .background(if (selected) colors.danger else colors.accent)
                                .clickable(
                                    interactionSource = actionInteractionSource,
                                    indication = null,
                                    role = Role.Button,
                                    onClick = remember(onSelected, onClick) {
                                        {
                                            // The order is the same as in the stacked branch:
                                            // onSelected first, then onClick.
                                            onSelected()
                                            onClick()
                                        }
                                    },
                                )
                                .padding(horizontal = 8.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                text = actionLabel,
                                color = if (selected) Color.White else colors.onAccent,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                        }
                    }
                }
                // Together with the Column's 14 dp vertical padding, this leaves 22 dp between the
                // buttons and the bottom of the sheet content, above the navigation bar inset.
                Spacer(modifier = Modifier.height(8.dp))
            }
        }
    }
}
