/*
 * Shows the composer in dictation mode. The raw level is clamped to 0..1 and animated, and that
 * animated value sets the heights of five bars placed between a cancel button and a confirm
 * button. The whole middle area is one tap target, while each side button runs its own callback.
 */
package app.compose.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import app.theme.AppMotion
import app.theme.appColors
import app.ui.components.AppIconButton
import com.veldafen.ai.R

/**
 * The chat composer while dictating: cancel on the left ([onDismiss]), bars that follow the microphone [level]
 * (0..1) in the middle (tapping them runs [onDictationClick]) and send on the right ([onConfirm]).
 */
@Composable
fun DictationBar(
    level: Float,
    onDictationClick: () -> Unit,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = appColors()
    // Clamping before animating stops out-of-range readings, such as 1.4 or -0.2, from growing
    // bars past 32 dp or shrinking them below the 4 dp floor. The animation smooths jumps between
    // readings.
    val shown by animateFloatAsState(level.coerceIn(0f, 1f), AppMotion.spec(), label = "dictationLevel")
    // The 28 dp corner radius is half the 56 dp height, so both ends are full semicircles. Clip
    // comes before background, so the fill follows that shape.
    Row(
        modifier.fillMaxWidth().height(56.dp).clip(RoundedCornerShape(28.dp)).background(colors.surface2).padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The cancel and confirm descriptions come from string resources, and their icons pass
        // null, so each button is announced once by its own label.
        AppIconButton(onDismiss, contentDescription = stringResource(R.string.btn_cancel)) {
            Icon(painterResource(R.drawable.ic_lucide_x), null, tint = colors.text2)
        }
        // weight(1f) takes all the width left between the two buttons, so a tap anywhere in that
        // gap, not only on a bar, runs onDictationClick. For example, at a shown level of 0.5 the
        // middle bar is 4 + 28 × 0.5 × 1 = 18 dp tall and the outer bars are 4 + 28 × 0.5 × 0.4 =
        // 9.6 dp.
        Row(
            Modifier.weight(1f).fillMaxHeight().clickable(role = Role.Button, onClick = onDictationClick),
            horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The middle bars rise most; each bar keeps a 4 dp floor so silence still shows a line.
            listOf(0.4f, 0.7f, 1f, 0.7f, 0.4f).forEach { weight ->
                Box(Modifier.width(4.dp).height(4.dp + 28.dp * shown * weight).clip(RoundedCornerShape(2.dp)).background(colors.accent))
            }
        }
        // The confirm check is tinted with the accent colour, matching the bars, while the cancel
        // cross uses text2.
        AppIconButton(onConfirm, contentDescription = stringResource(R.string.btn_done)) {
            Icon(painterResource(R.drawable.ic_lucide_check), null, tint = colors.accent)
        }
    }
}
