package app.animation

import androidx.compose.animation.AnimatedVisibilityScope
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
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppMotion
import app.theme.AppUiColors

/**
 * Content of an AnimatedVisibility. It draws a full-screen scrim that handles taps, with a sheet
 * aligned to the bottom. The sheet holds a drag handle, a title and a column with the caller's
 * content.
 */
class AnimatedPanelContent(
    val palette: AppUiColors,
    val dismissible: Boolean,
    val busy: Boolean,
    val onClick: () -> Unit,
    val modifier: Modifier,
    val maxHeight: Float,
    val title: String,
    val scrollable: Boolean,
    val content: @Composable ColumnScope.() -> Unit,
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(`$this$AnimatedVisibility`: AnimatedVisibilityScope) {
        // The interaction source is remembered so the same instance survives recomposition. The
        // scrim passes it to clickable with no indication, so a tap on the scrim shows no ripple.
        val interactionSource = remember { MutableInteractionSource() }

        // Full-screen box: a clickable scrim with the sheet aligned to the bottom
        val fillModifier = Modifier.fillMaxSize()
        Box(fillModifier, contentAlignment = Alignment.BottomCenter) {
            val scrimModifier = fillModifier.background(palette.scrim, RectangleShape)
            // The action is rebuilt only when dismissible, busy or onClick changes. Otherwise
            // clickable keeps receiving the same remembered instance. A tap dismisses only while
            // dismissible and not busy.
            val onScrimClick = remember(dismissible, busy, onClick) {
                { if (dismissible && !busy) onClick() }
            }
            Box(
                scrimModifier.clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = onScrimClick,
                ),
            )

            // Entry springs in. Exit is a 180 ms tween, so dismissal is quicker and more predictable
            // than the spring. Both slide by the sheet's full height.
            val enterTransition = slideInVertically(AppMotion.createSlowSpring()) { it }
            val exitTransition = slideOutVertically(
                tween(durationMillis = 180, easing = AppMotion.easeCurve),
            ) { it }
            // This is the radius of the top two corners only, 26 dp. The bottom edge stays square
            // against the screen.
            val cornerRadius = 26f
            // animateEnterExit exists only inside AnimatedVisibilityScope, so it goes on the caller's
            // modifier first. The height cap is maxHeight in dp. Inset padding comes after the
            // background, so the sheet colour runs under the navigation bar or keyboard while the
            // content is pushed above whichever is taller.
            val panelModifier = with(`$this$AnimatedVisibility`) {
                modifier.animateEnterExit(enterTransition, exitTransition)
            }
                .fillMaxWidth()
                .heightIn(max = Dp(maxHeight))
                .clip(RoundedCornerShape(topStart = cornerRadius.dp, topEnd = cornerRadius.dp))
                .background(palette.surfaceSolid, RectangleShape)
                // Consumes taps so they don't reach the scrim
                .pointerInput(Unit) { detectTapGestures { } }
                .windowInsetsPadding(WindowInsets.navigationBars.union(WindowInsets.ime))

            // This column centres the handle, title and content horizontally.
            Column(panelModifier, Arrangement.Top, Alignment.CenterHorizontally) {
                // Drag handle
                val outerPadding = 10f
                // The handle is 36 by 5 dp. A 999 percent corner radius rounds the ends fully.
                Box(
                    Modifier.padding(top = outerPadding.dp, bottom = 12.dp)
                        .size(36.dp, 5.dp)
                        .clip(RoundedCornerShape(999))
                        .background(palette.borderStrong, RectangleShape),
                )
                Text(
                    title,
                    Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 2.dp),
                    color = palette.text,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                )

                // Only the scrollable variant takes the remaining height and scrolls.
                // In the scrollable branch, weight with fill = false is measured after the handle and title.
                // The content then shrinks to its own size but never exceeds the height left under the
                // cap, so the title stays visible and only the content scrolls.
                val contentModifier = if (scrollable) {
                    Modifier.fillMaxWidth().weight(1f, fill = false)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 14.dp, vertical = outerPadding.dp)
                        .padding(bottom = 4.dp)
                } else {
                    Modifier.fillMaxWidth()
                        .padding(horizontal = 14.dp, vertical = outerPadding.dp)
                        .padding(bottom = 4.dp)
                }
                Column(contentModifier, Arrangement.Top, Alignment.CenterHorizontally, content)
            }
        }
    }
}
