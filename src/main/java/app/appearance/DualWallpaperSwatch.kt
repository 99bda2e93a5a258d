package app.appearance

import androidx.compose.ui.graphics.Color

/** A two-tone swatch: the light colour (left half) and the dark colour (right half), with its label. */
data class DualWallpaperSwatch(val id: String, val lightColor: Color, val darkColor: Color, val labelRes: Int)
