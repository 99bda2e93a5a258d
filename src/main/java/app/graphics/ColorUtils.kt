package app.graphics

import androidx.compose.ui.graphics.Color

/** Compose colour comparisons and names on packed colour values, for Java callers. */
object ColorUtils {
    @JvmStatic
    fun sameColor(first: Long, second: Long): Boolean = Color(first.toULong()) == Color(second.toULong())

    @JvmStatic
    fun colorString(color: Long): String = Color(color.toULong()).toString()
}
