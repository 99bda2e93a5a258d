/*
 * Builds three pieces of the notebooks list screen: a pill-shaped search bar, the decoration
 * around its text field, and the item shown when the list has nothing to show. All three read the
 * same State<NotebooksUiState>, and its searchQuery sets the field's text, whether the placeholder
 * shows and which empty-state wording appears. Typing goes one way, from the field to
 * NotebooksViewModel.onSearchQueryChanged, and comes back only through that state. The two
 * factories return composable lambdas rather than composing directly, so callers can pass them as
 * a decorationBox and as a lazy item's content.
 */
package app.chat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.notebook.ui.NotebooksUiState
import app.theme.AppUiColors
import com.veldafen.ai.R
import com.veldafen.ai.presentation.notebook.NotebooksViewModel

/**
 * Declared on LazyItemScope so it can only be called inside a lazy list's item block; the body
 * uses none of the receiver's members.
 */
@Composable
internal fun LazyItemScope.NotebookSearchBar(
    colors: AppUiColors,
    viewModel: NotebooksViewModel,
    uiState: State<NotebooksUiState>,
) {
    // A 999.dp radius is larger than half of any height this row will have, so the ends are fully
    // round. Clip comes before background so the colour fills only the pill, and padding comes
    // after background so the inset stays inside the coloured area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(999.dp))
            .background(colors.cardBackground)
            .padding(horizontal = 14.dp, vertical = 11.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null description keeps screen readers from announcing this decorative icon.
        Icon(
            painter = painterResource(R.drawable.ic_lucide_search),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = colors.textTertiary,
        )
        // The shown text always comes back from uiState. Each keystroke goes through
        // onSearchQueryChanged, and the field shows only what the state then holds.
        BasicTextField(
            value = uiState.value.searchQuery,
            onValueChange = { viewModel.onSearchQueryChanged(it) },
            modifier = Modifier.weight(1f),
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
            decorationBox = notebooksSearchDecoration(colors, uiState),
        )
    }
}

// Decoration of the notebooks search field: shows the placeholder while the query is empty.
internal fun notebooksSearchDecoration(
    colors: AppUiColors,
    state: State<NotebooksUiState>
): @Composable (@Composable () -> Unit) -> Unit = { innerTextField ->
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.CenterStart
    ) {
        // This test uses isEmpty, not isBlank, so a query of only spaces hides the placeholder
        // here, while the empty item below treats that same query as blank.
        if (state.value.searchQuery.isEmpty()) {
            Text(
                text = stringResource(R.string.notebooks_search_placeholder),
                color = colors.textSecondary,
                fontSize = 15.sp
            )
        }
        // Called after the placeholder, so the cursor and typed text are drawn over it within the
        // same CenterStart Box.
        innerTextField()
    }
}

// List item shown when there are no notebooks, or none match the search query.
internal fun notebooksEmptyItem(
    colors: AppUiColors,
    state: State<NotebooksUiState>
): @Composable LazyItemScope.() -> Unit = {
    Box(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 48.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A blank query means there are no notebooks at all, and any other query means the
            // search matched nothing. For example, "  " gives the empty title, while "x" gives the
            // no-match title.
            val title = if (state.value.searchQuery.isBlank()) {
                stringResource(R.string.notebooks_empty_title)
            } else {
                stringResource(R.string.notebooks_no_matching_title)
            }
            Text(
                text = title,
                color = colors.textPrimary,
                fontSize = 22.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = (-0.02).sp,
                textAlign = TextAlign.Center
            )
            // This uses the same blank test as the title, so the title and the description always
            // come from the same pair.
            val description = if (state.value.searchQuery.isBlank()) {
                stringResource(R.string.notebooks_empty_desc)
            } else {
                stringResource(R.string.notebooks_no_matching_desc)
            }
            Text(
                text = description,
                color = colors.textSecondary,
                fontSize = 14.5.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}
