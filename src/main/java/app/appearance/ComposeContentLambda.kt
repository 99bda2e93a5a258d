package app.appearance

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ui.components.groupedItemShape
import com.veldafen.ai.R
import com.veldafen.ai.presentation.appearance.AppearanceViewModel

/**
 * The first and last rows of the appearance list, selected by [kind]: 0 is the theme row (its
 * [value] is the current mode's label), 1 the generation-stats switch (its [value] is the view
 * model, its [state] the collected [AppearanceUiState]).
 */
class ComposeContentLambda(
    private val value: Any,
    private val kind: Int,
    private val state: MutableState<Any?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        when (kind) {
            0 -> {
                val rowClick = remember { { state.value = AppearanceSheet.THEME } }
                SettingsRow(
                    R.drawable.ic_lucide_chevron_right, "Theme", value as String, null, null,
                    groupedItemShape(0, 4, 22.dp), rowClick,
                )
            }
            else -> {
                val viewModel = value as AppearanceViewModel
                SwitchRow(
                    stringResource(R.string.appearance_show_generation_stats),
                    (state.value as AppearanceUiState).showGenerationStats,
                    groupedItemShape(0, 1, 22.dp),
                ) { viewModel.setShowGenerationStats(it) }
            }
        }
    }
}
