/*
 * Fills a lazy list with the appearance rows in a fixed order: theme, bubble, wallpaper, accent, a
 * spacer, then generation stats. The bubble, wallpaper and accent rows share one selection state
 * that their clicks write, while the stats row gets the view model and a separate uiState.
 */
package app.appearance

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.veldafen.ai.presentation.appearance.AppearanceViewModel

class LazyColumnBuilder(
    private val title: String,
    private val selection: MutableState<Any?>,
    private val bubbleColors: Pair<Color, Color>,
    private val wallpaperColors: Pair<Color, Color>,
    private val accent: Color,
    private val viewModel: AppearanceViewModel,
    private val uiState: MutableState<Any?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Theme section
        val themeRow = ComposeContentLambda(title, 0, selection)
        // Each item key is a distinct fixed string; Compose requires keys to be unique within the
        // list, so a new row needs its own key.
        lazyColumn.item("theme_row") { themeRow(this) }

        // Bubble section
        val bubbleRow = LazyItemLambda(bubbleColors, selection, 0)
        lazyColumn.item("bubble_row") { bubbleRow(this) }

        // Wallpaper section
        val wallpaperRow = LazyItemLambda(wallpaperColors, selection, 1)
        lazyColumn.item("wallpaper_row") { wallpaperRow(this) }

        // Accent section
        val accentRow = AccentRowLambda(accent, selection)
        lazyColumn.item("accent_row") { accentRow(this) }

        // Stats section
        @Suppress("UNCHECKED_CAST")
        lazyColumn.item("stats_spacer", null, Defaults.defaultOptions as @Composable LazyItemScope.() -> Unit)
        val statsRow = ComposeContentLambda(viewModel, 1, uiState)
        lazyColumn.item("generation_stats_row") { statsRow(this) }
    }
}
