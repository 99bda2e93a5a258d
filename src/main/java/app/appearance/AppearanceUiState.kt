/*
 * Immutable snapshot of appearance settings read by the sheets; ids and colors may be null, and
 * the assistant and text colors default to null.
 */
package app.appearance

import androidx.compose.ui.graphics.Color

data class AppearanceUiState(
    val appThemeMode: AppThemeMode,
    val accentColor: Color,
    val userBubbleId: String?,
    val userBubbleColor: Color?,
    val assistantBubbleColor: Color? = null,
    val userTextColor: Color? = null,
    val assistantTextColor: Color? = null,
    val chatWallpaperId: String?,
    val showGenerationStats: Boolean
)
