package app.appearance

import com.veldafen.ai.presentation.appearance.AppearanceViewModel
import e1.y_2

class LazyColumnBuilder(
    private val title: String,
    private val selection: m0.a1_2<Any?>,
    private val onBubbleSelect: u8.l_2,
    private val onWallpaperSelect: u8.l_2,
    private val accent: y_2,
    private val viewModel: AppearanceViewModel,
    private val statsState: m0.a1_2<Any?>,
) : (y.e_2) -> Unit {
    /**
     * Rows appear in the order added here; each key must stay unique in the list, since keys
     * identify items across updates.
     */
    override fun invoke(lazyColumn: y.e_2) {
        // Theme section
        val f = ComposeContentLambda(title, 0, selection)
        y.e_2.T(
            lazyColumn,
            "theme_row",
            u0.a_2(true, 1142217678, f)
        )

        // Bubble section
        val g = LazyItemLambda(onBubbleSelect, selection, 0)
        y.e_2.T(
            lazyColumn,
            "bubble_row",
            u0.a_2(true, 1273448631, g)
        )

        // Wallpaper section
        val g1 = LazyItemLambda(onWallpaperSelect, selection, 1)
        y.e_2.T(
            lazyColumn,
            "wallpaper_row",
            u0.a_2(true, -383659626, g1)
        )

        // Accent section
        val h2 = AccentRowLambda(accent, selection)
        y.e_2.T(
            lazyColumn,
            "accent_row",
            u0.a_2(true, -2040767883, h2)
        )

        // Stats section
        y.e_2.T(
            lazyColumn,
            "stats_spacer",
            ImageModelController.statsSpacer
        )
        val f1 = ComposeContentLambda(viewModel, 1, statsState)
        y.e_2.T(
            lazyColumn,
            "generation_stats_row",
            u0.a_2(true, -1060017101, f1)
        )
    }
}
