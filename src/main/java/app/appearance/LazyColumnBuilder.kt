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
    private val onBubbleSelect: Pair<Color, Color>,
    private val onWallpaperSelect: Pair<Color, Color>,
    private val accent: Color,
    private val viewModel: AppearanceViewModel,
    private val statsState: MutableState<Any?>,
) : (LazyListScope) -> Unit {
    /**
     * Rows appear in the order added here; each key must stay unique in the list, since keys
     * identify items across updates.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        // Theme section
        val f = ComposeContentLambda(title, 0, selection)
        lazyColumn.item("theme_row") { f(this) }

        // Bubble section
        val g = LazyItemLambda(onBubbleSelect, selection, 0)
        lazyColumn.item("bubble_row") { g(this) }

        // Wallpaper section
        val g1 = LazyItemLambda(onWallpaperSelect, selection, 1)
        lazyColumn.item("wallpaper_row") { g1(this) }

        // Accent section
        val h2 = AccentRowLambda(accent, selection)
        lazyColumn.item("accent_row") { h2(this) }

        // Stats section
        @Suppress("UNCHECKED_CAST")
        lazyColumn.item("stats_spacer", null, Defaults.defaultOptions as @Composable LazyItemScope.() -> Unit)
        val f1 = ComposeContentLambda(viewModel, 1, statsState)
        lazyColumn.item("generation_stats_row") { f1(this) }
    }
}
