package app.appearance

import com.veldafen.ai.presentation.appearance.AppearanceViewModel

class SwatchSelectLambda(
    private val viewModel: AppearanceViewModel,
    private val selection: androidx.compose.runtime.MutableState<Any?>,
    private val kind: Int,
) : (Any) -> Unit {
    /**
     * Every kind clears selection after the pick, even when an accent swatch has no colour.
     */
    override fun invoke(swatch: Any) {
        when (kind) {
            0 -> {
                // A swatch of the wrong class for its kind makes this cast throw.
                val dw = swatch as app.appearance.DualWallpaperSwatch
                viewModel.setUserBubbleId(dw.id)
                selection.value = null
            }
            1 -> {
                val dw = swatch as app.appearance.DualWallpaperSwatch
                viewModel.setChatWallpaperId(dw.id)
                selection.value = null
            }
            else -> {
                val color = swatch as app.appearance.ColorSwatch
                val c = color.color
                if (c != null) {
                    viewModel.setAccentColor(c)
                }
                selection.value = null
            }
        }
    }
}
