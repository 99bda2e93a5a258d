/*
 * Builds a lazy-list item lambda that shows a small spinner beside a status line naming the model
 * being loaded. The lambda reads the shared State's value when it composes, so later changes to
 * loadingModelName show up on recomposition.
 */
package app.chat.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppUiColors
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.PredefinedModelCatalog

// List item shown while a model is being loaded.
internal fun modelLoadingItem(
    colors: AppUiColors,
    state: State<ChatTranscriptGateUiState>
): @Composable LazyItemScope.() -> Unit = {
    val displayName = remember(state.value.loadingModelName) {
        // The cleaned name is cached per raw loadingModelName, so cleaning reruns only when that
        // name changes, not on every recomposition.
        PredefinedModelCatalog.cleanDisplayName(state.value.loadingModelName)
    }
    val loadingText = if (displayName.isNotBlank()) {
        // Used when the cleaned name has any non-whitespace text; the name fills the format
        // argument of the string resource.
        stringResource(R.string.chat_loading_model, displayName)
    } else {
        stringResource(R.string.chat_loading_model_generic)
    }
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Spinner and text share the secondary text color, so the row reads as a muted status
        // line.
        LoadingIndicator(size = 15, color = colors.textSecondary)
        Text(
            text = loadingText,
            color = colors.textSecondary,
            fontSize = 13.5.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
