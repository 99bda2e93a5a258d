/*
 * Draws the quiz's full-width, pill-shaped advance button below a 6dp gap, and wires its tap to a
 * kind-1 QuizActionLambda that either moves currentIndex forward or sets finished. The composable
 * and the lambda share the currentIndex and finished state objects. The label reads currentIndex
 * on each composition, so when a tap bumps the index the button recomposes and, on the last
 * question, switches to the results text. Press feedback comes from pressScale, driven by the same
 * interaction source that clickable reports to, with the default indication turned off.
 */
package app.notebook.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppUiColors
import app.ui.components.pressScale
import com.veldafen.ai.R

/**
 * questionCount is the question total: it is compared with the current index plus one and
 * handed to QuizActionLambda as count.
 */
class NextButtonItemContent(val palette: AppUiColors, val questionCount: Int, val currentIndex: MutableIntState, val finished: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        Spacer(Modifier.height(6.dp))
        // Remembered so the same source survives recomposition; pressScale and clickable must
        // share this one instance, or the scale would never see the presses.
        val interactionSource = remember { MutableInteractionSource() }
        val count = this.questionCount
        // Keyed on count only, because currentIndex and finished are the same state objects across
        // calls, so a new lambda is built only when the question total changes. Example: with
        // count 5 and index 4, a tap sets finished to true instead of moving to index 5.
        val onClick = remember(count) { QuizActionLambda(count, currentIndex, finished) }
        Box(
            Modifier.fillMaxWidth().height(48.dp).pressScale(0.98f, interactionSource).clip(RoundedCornerShape(999.dp))
                .background(palette.button)
                .clickable(interactionSource = interactionSource, indication = null, role = Role.Button, onClick = { onClick() }),
            contentAlignment = Alignment.Center,
        ) {
            // The last question shows the results button instead of "next"
            val label = if ((currentIndex.intValue + 1) >= count) R.string.quiz_see_results_btn else R.string.quiz_next_btn
            // Example: with count 3, indexes 0 and 1 show the next label and index 2 shows the
            // results label.
            Text(stringResource(label), color = palette.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}
