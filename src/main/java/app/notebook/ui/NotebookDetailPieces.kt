package app.notebook.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppUiColors
import app.ui.components.SegmentedTabs
import app.ui.components.groupedItemShape
import app.ui.components.pressScale
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.Notebook
import com.veldafen.ai.presentation.notebook.NotebookDetailViewModel

// The notebook detail's pro sheet, quiz settings sheet and sources group, moved unchanged from the pending
// app/chat/ui/ScreenContentLambda.kt (theme.AppPalette is AppUiColors, components.SegmentedSelector SegmentedTabs,
// components.groupItemShape groupedItemShape, dismissProSheet the view model's hideMultiDocLimitSheet).

@Composable
internal fun ColumnScope.NotebookProUpsellContent(
    colors: AppUiColors,
    viewModel: NotebookDetailViewModel,
    onViewPlans: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(
            text = stringResource(R.string.notebooks_pro_rag_desc),
            color = colors.textSecondary,
            fontSize = 14.5.sp,
            lineHeight = 20.sp,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            val interactionSource = remember { MutableInteractionSource() }
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp)
                    .pressScale(0.98f, interactionSource)
                    .clip(RoundedCornerShape(999.dp))
                    .background(colors.accent)
                    .clickable(interactionSource = interactionSource, indication = null, role = Role.Button) {
                        // The sheet is dismissed before the plans screen is opened.
                        viewModel.hideMultiDocLimitSheet()
                        onViewPlans()
                    },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(R.string.notebooks_view_pro_plans),
                    color = colors.onAccent,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

@Composable
internal fun ColumnScope.NotebookQuizSettingsContent(
    showSheet: MutableState<Boolean>,
    colors: AppUiColors,
    viewModel: NotebookDetailViewModel,
) {
    // These values are remembered only while the sheet content stays composed. Reopening it starts
    // again from 4 questions, the "Medium" entry and no focus.
    val questionCount = remember { mutableIntStateOf(4) }
    val difficulty = remember { mutableStateOf("Medium") }
    val focus = remember { mutableStateOf("") }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.notebooks_num_questions),
                color = colors.textPrimary,
                fontSize = 14.5.sp,
                fontWeight = FontWeight.Medium,
            )
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .background(colors.chipBackground)
                    .padding(horizontal = 4.dp, vertical = 2.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(34.dp)
                        .clip(CircleShape)
                        .clickable { questionCount.intValue-- },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_lucide_minus),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = colors.textSecondary,
                    )
                }
                Text(
                    text = questionCount.intValue.toString(),
                    modifier = Modifier.padding(horizontal = 6.dp),
                    color = colors.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Box(
                    modifier = Modifier
                        .size(34.dp)
                        .clip(CircleShape)
                        .clickable { questionCount.intValue++ },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_lucide_plus),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = colors.textSecondary,
                    )
                }
            }
        }
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = stringResource(R.string.notebooks_difficulty),
                color = colors.textPrimary,
                fontSize = 14.5.sp,
                fontWeight = FontWeight.Medium,
            )
            val options = listOf(
                stringResource(R.string.notebooks_diff_easy),
                stringResource(R.string.notebooks_diff_medium),
                stringResource(R.string.notebooks_diff_hard),
            )
            // Unknown stored values fall back to the first option.
            var selectedIndex = quizDifficulties.indexOf(difficulty.value)
            if (selectedIndex < 0) {
                selectedIndex = 0
            }
            SegmentedTabs(
                options,
                selectedIndex,
                { index -> difficulty.value = quizDifficulties[index] },
                Modifier.fillMaxWidth(),
                true,
            )
        }
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.notebooks_quiz_focus),
                    color = colors.textPrimary,
                    fontSize = 14.5.sp,
                    fontWeight = FontWeight.Medium,
                )
                Text(
                    text = stringResource(R.string.optional),
                    color = colors.textTertiary,
                    fontSize = 12.5.sp,
                )
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .background(colors.chipBackground)
                    .padding(horizontal = 16.dp, vertical = 13.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // The decoration box draws only the field itself, so there is no placeholder here.
                // Dropping the font padding and trimming the line height keep the text centred in
                // the 13dp padding.
                BasicTextField(
                    value = focus.value,
                    onValueChange = { focus.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = MaterialTheme.typography.bodyLarge.copy(
                        color = colors.textPrimary,
                        fontSize = 15.sp,
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                        lineHeightStyle = LineHeightStyle(
                            alignment = LineHeightStyle.Alignment.Center,
                            trim = LineHeightStyle.Trim.Both,
                        ),
                    ),
                    cursorBrush = SolidColor(colors.textPrimary),
                    decorationBox = { innerTextField -> innerTextField() },
                )
            }
        }
        val interactionSource = remember { MutableInteractionSource() }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .pressScale(0.98f, interactionSource)
                .clip(RoundedCornerShape(999.dp))
                .background(colors.accent)
                .clickable(interactionSource = interactionSource, indication = null, role = Role.Button) {
                    // The counts and text go through as they stand, so focus may be an empty
                    // string. The sheet closes right after the request is made.
                    viewModel.generateQuiz(questionCount.intValue, difficulty.value, focus.value)
                    showSheet.value = false
                },
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.notebooks_create_quiz_title),
                color = colors.onAccent,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

@Composable
internal fun LazyItemScope.NotebookSourcesList(
    notebook: Notebook,
    colors: AppUiColors,
    onDeleteSource: (com.veldafen.ai.domain.model.NotebookSource) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The size is read once and used as the group count for every row's shape, so only the
        // first and last rows get the outer corners.
        val count = notebook.sources.size
        notebook.sources.forEachIndexed { index, source ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(groupedItemShape(index, count))
                    .background(colors.cardBackground)
                    .padding(horizontal = 14.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(38.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(colors.chipBackground),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_lucide_file_text),
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = colors.textSecondary,
                    )
                }
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text(
                        text = source.name,
                        color = colors.textPrimary,
                        fontSize = 14.5.sp,
                        fontWeight = FontWeight.Medium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    // A source with 2,500 characters shows 2 after integer division. One with 999
                    // divides to 0 and is raised to 1.
                    val pageCount = source.pageCount
                    // Size is shown in thousands of characters, never below 1.
                    var kiloChars = source.charCount / 1000
                    if (kiloChars < 1) {
                        kiloChars = 1
                    }
                    // A null or zero page count falls back to the chars-only string, so "0 pages"
                    // is never shown.
                    val details = if (pageCount != null && pageCount > 0) {
                        stringResource(R.string.notebooks_pages_chars, pageCount, kiloChars.toString())
                    } else {
                        stringResource(R.string.notebooks_chars_only, kiloChars.toString())
                    }
                    Text(
                        text = details,
                        color = colors.textTertiary,
                        fontSize = 12.sp,
                    )
                }
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .clip(CircleShape)
                        .clickable { onDeleteSource(source) },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_lucide_trash_2),
                        contentDescription = stringResource(R.string.btn_delete),
                        modifier = Modifier.size(16.dp),
                        tint = colors.destructive,
                    )
                }
            }
        }
    }
}
