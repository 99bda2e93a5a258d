/*
 * Applies a picked swatch to the view model according to kind, then sets the shared selection back
 * to null.
 */
package app.appearance

import com.veldafen.ai.presentation.appearance.AppearanceViewModel

class SwatchSelectLambda(
    private val viewModel: AppearanceViewModel,
    private val selection: androidx.compose.runtime.MutableState<Any?>,
    private val kind: Int,
) : (Any) -> Unit {
    override fun invoke(swatch: Any) {
        // Kinds 0 and 1 cast the swatch to DualWallpaperSwatch and store its id as bubble or
        // wallpaper; other kinds expect a ColorSwatch, and a mismatched type throws
        // ClassCastException.
        when (kind) {
            0 -> {
                val preset = swatch as app.appearance.DualWallpaperSwatch
                viewModel.setUserBubbleId(preset.id)
                selection.value = null
            }
            1 -> {
                val preset = swatch as app.appearance.DualWallpaperSwatch
                viewModel.setChatWallpaperId(preset.id)
                selection.value = null
            }
            else -> {
                val option = swatch as app.appearance.ColorSwatch
                val color = option.color
                // A null color leaves the accent unchanged but still clears the selection.
                if (color != null) {
                    viewModel.setAccentColor(color)
                }
                selection.value = null
            }
        }
    }
}
