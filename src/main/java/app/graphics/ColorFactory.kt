package app.graphics

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.colorspace.ColorSpace
import androidx.compose.ui.graphics.colorspace.ColorSpaces

/** Packed Compose colours for Java callers. */
object ColorFactory {
    /** An opaque colour from red, green and blue in 0..1 (sRGB unless [colorSpace] is given); [defaults] is unused. */
    @JvmStatic
    fun rgb(red: Float, green: Float, blue: Float, colorSpace: ColorSpace?, defaults: Int): Long =
        Color(red, green, blue, 1f, colorSpace ?: ColorSpaces.Srgb).value.toLong()
}
