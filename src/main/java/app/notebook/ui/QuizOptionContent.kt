package app.notebook.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppUiColors
import app.ui.components.pressScale
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.NotebookQuizQuestion

/** The colours of one quiz option: its background, outline, letter badge text and option text. */
data class QuizColors(val container: Color, val border: Color, val label: Color, val text: Color)

/** The letters before the options; options past them are numbered from 1. */
object QuizOptionLabels {
    val labels = listOf("A", "B", "C", "D")
}

/**
 * One answer row of a quiz question (case 0 of the lists' item content): the option of [items] at
 * a position with its letter. Before an answer ([selection] null) the row is neutral and a tap
 * stores the position in [answers] for the question at [indexState]; afterwards the correct option
 * is green with a check, a wrong chosen one red with a cross, the others dimmed.
 */
class QuizOptionContent(
    val items: List<String>,
    val selection: Int?,
    val question: NotebookQuizQuestion,
    val palette: AppUiColors,
    val answers: SnapshotStateMap<Int, Int>,
    val indexState: MutableIntState,
) {
    @Composable
    operator fun invoke(position: Int) {
        val optionText = items[position]
        val labels = QuizOptionLabels.labels
        // Positions beyond the label table fall back to a 1-based number.
        val label = if (position >= 0 && position < labels.size) labels[position] else (position + 1).toString()
        val selected = selection != null
        val chosen = selection != null && selection == position
        val correct = position == question.correctIndex
        val green = Color(4281648985L)
        // Branch order matters: before any answer every option is neutral; after it the correct
        // option is green even if not chosen, a wrong chosen one red, the rest dimmed to half alpha.
        val colors = when {
            !selected -> QuizColors(palette.surface, palette.outline, palette.textSecondary, palette.textPrimary)
            correct -> QuizColors(green.copy(alpha = 0.12f), green, green, palette.textPrimary)
            chosen -> QuizColors(palette.error.copy(alpha = 0.12f), palette.error, palette.error, palette.textPrimary)
            else -> QuizColors(palette.surface.copy(alpha = 0.5f), palette.outline, palette.textSecondary, palette.textSecondary)
        }
        val interactionSource = remember { MutableInteractionSource() }
        // Clicks are disabled as soon as an option is selected, so the quiz takes a single answer.
        val onClick = remember(position) { QuizActionLambda(answers, position, indexState) }
        Row(
            Modifier.fillMaxWidth().pressScale(if (!selected) 0.98f else 1.0f, interactionSource).clip(RoundedCornerShape(16.dp))
                .background(colors.container).border(1.dp, colors.border, RoundedCornerShape(16.dp))
                .clickable(interactionSource, null, !selected, role = Role.Button, onClick = { onClick() })
                .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(Modifier.size(28.dp).clip(RoundedCornerShape(8.dp)).background(palette.surfaceVariant), contentAlignment = Alignment.Center) {
                Text(label, color = colors.label, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
            }
            Text(optionText, Modifier.weight(1.0f), color = colors.text, fontSize = 15.sp, lineHeight = 20.sp)
            if (selected) {
                // The check shows on the correct option after any answer, not only when chosen.
                if (correct) Icon(painterResource(R.drawable.ic_lucide_check), stringResource(R.string.quiz_correct_label), Modifier.size(18.dp), tint = green)
                else if (chosen) Icon(painterResource(R.drawable.ic_lucide_x), stringResource(R.string.quiz_wrong_label), Modifier.size(18.dp), tint = palette.error)
            }
        }
    }
}
